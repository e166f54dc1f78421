package pl.evtario.mkarta.api.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Reads dates in "yyyy-MM-dd'T'HH:mm:ss" format and writes them as epoch milliseconds.
 */
class DateAdapter {
  @FromJson
  fun fromJson(str: String): Date {
    // A fresh formatter is made per call because SimpleDateFormat is not thread-safe. The device
    // time zone applies.
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(str)
  }

  @ToJson
  fun toJson(value: Date): String {
    return value.time.toString()
  }
}

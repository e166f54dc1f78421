/*
 * Reads a zoned date-time string as the same instant in local time for the system default zone. It
 * writes a LocalDateTime by treating it as system-zone local time and emitting that instant as a
 * UTC offset date-time string.
 */
package pl.evtario.mkarta.api.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Adapter for [LocalDateTime]. Serialized always as an offset date-time in UTC.
 */
class LocalDateTimeAdapter : JsonAdapter<LocalDateTime>() {

  override fun fromJson(reader: JsonReader): LocalDateTime =
      LocalDateTime.ofInstant(ZonedDateTime.parse(reader.nextString()).toInstant(), ZoneId.systemDefault())

  override fun toJson(writer: JsonWriter, value: LocalDateTime?) {
    writer.value(value
        ?.atZone(ZoneId.systemDefault())
        ?.toInstant()
        ?.atZone(ZoneId.of("UTC"))
        ?.toOffsetDateTime()
        .toString())
  }
}

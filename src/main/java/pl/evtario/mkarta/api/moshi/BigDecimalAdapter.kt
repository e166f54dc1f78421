package pl.evtario.mkarta.api.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.math.BigDecimal

/**
 * Adapter for [BigDecimal], written as a plain string value (empty string for null).
 */
class BigDecimalAdapter : JsonAdapter<BigDecimal>() {

  /**
   * Moshi's nextString also accepts a JSON number, so its exact digits are kept.
   */
  override fun fromJson(reader: JsonReader): BigDecimal = BigDecimal(reader.nextString())

  override fun toJson(writer: JsonWriter, value: BigDecimal?) {
    // toPlainString() keeps the value free of exponent notation
    writer.value(value?.toPlainString() ?: "")
  }
}

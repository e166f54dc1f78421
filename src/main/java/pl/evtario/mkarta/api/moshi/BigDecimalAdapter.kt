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
   * Moshi's nextString also accepts a JSON number, so its exact digits are kept. A JSON null, or
   * the empty string written for null, reads as null.
   */
  override fun fromJson(reader: JsonReader): BigDecimal? =
    if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextString().takeIf { it.isNotEmpty() }?.let(::BigDecimal)

  override fun toJson(writer: JsonWriter, value: BigDecimal?) {
    // toPlainString() keeps the value free of exponent notation
    writer.value(value?.toPlainString() ?: "")
  }
}

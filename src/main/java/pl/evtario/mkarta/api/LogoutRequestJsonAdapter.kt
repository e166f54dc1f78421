/*
 * Converts LogoutRequest to and from a JSON object with one optional key, "cardUID". The field is
 * nullable, so reading never fails on a missing or null value, and both cases yield cardUID =
 * null.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class LogoutRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LogoutRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("cardUID")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "cardUID")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LogoutRequest").append(')') }

  override fun fromJson(reader: JsonReader): LogoutRequest {
    var cardUID: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> cardUID = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LogoutRequest(
        cardUID = cardUID
        )
  }

  override fun toJson(writer: JsonWriter, value_: LogoutRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cardUID")
    // A null cardUID is either written as JSON null or dropped together with its name, depending
    // on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.cardUID)
    writer.endObject()
  }
}

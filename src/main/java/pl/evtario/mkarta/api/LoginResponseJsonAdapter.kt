/*
 * Converts LoginResponse to and from a JSON object with the keys "cardUID" and "error", using
 * Moshi's streaming reader and writer. Reading stores each known key in a local, skips unknown
 * keys and builds the object only after the closing brace, so both keys must be present and
 * non-null. Writing always emits both keys in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class LoginResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LoginResponse>() {
  /**
   * These indexes match the when branches in fromJson: 0 is "cardUID" and 1 is "error".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cardUID", "error")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cardUID")

  private val errorAdapter: JsonAdapter<Error> = moshi.adapter(Error::class.java, emptySet(),
      "error")

  /**
   * Capacity 35 is the exact length of "GeneratedJsonAdapter(LoginResponse)": 21 + 13 + 1.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LoginResponse").append(')') }

  override fun fromJson(reader: JsonReader): LoginResponse {
    var cardUID: String? = null
    var error: Error? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a key repeats, the later value overwrites the earlier one.
        0 -> cardUID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardUID",
            "cardUID", reader)
        1 -> error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LoginResponse(
        cardUID = cardUID ?: throw Util.missingProperty("cardUID", "cardUID", reader),
        error = error ?: throw Util.missingProperty("error", "error", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cardUID")
    stringAdapter.toJson(writer, value_.cardUID)
    writer.name("error")
    errorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}

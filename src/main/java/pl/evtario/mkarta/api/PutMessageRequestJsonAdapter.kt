/*
 * Reads and writes PutMessageRequest as a JSON object with the keys cardUID, id and text. Reading
 * fills locals from recognised keys, skips other keys, and builds the object after the closing
 * brace. cardUID and text are required and id is optional. Writing always emits the three keys in
 * that order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PutMessageRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PutMessageRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("cardUID", "id", "text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cardUID")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PutMessageRequest").append(')') }

  override fun fromJson(reader: JsonReader): PutMessageRequest {
    var cardUID: String? = null
    var id: String? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null cardUID fails at once with unexpectedNull, while a missing key fails
          // at construction with missingProperty.
          cardUID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardUID", "cardUID",
              reader)
        }
        1 -> {
          // A null or missing id both leave it null.
          id = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        }
      }
    }
    reader.endObject()
    // No parameter has a default, so the constructor is called directly, with no mask or
    // reflection.
    return PutMessageRequest(
        cardUID = cardUID ?: throw Util.missingProperty("cardUID", "cardUID", reader),
        id = id,
        text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PutMessageRequest?) {
    // A null value is rejected here instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cardUID")
    stringAdapter.toJson(writer, value_.cardUID)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}

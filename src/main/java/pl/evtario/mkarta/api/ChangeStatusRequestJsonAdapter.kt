/*
 * Converts ChangeStatusRequest to and from a JSON object with the keys cardUID and status using
 * Moshi. Reading matches each key against a fixed options table, hands the value to a string or
 * int adapter, skips unknown keys and builds the object only after the closing brace.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChangeStatusRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ChangeStatusRequest>() {
  /**
   * The index order here drives the when branches in fromJson: 0 is cardUID and 1 is status.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cardUID", "status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cardUID")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "status")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ChangeStatusRequest").append(')') }

  override fun fromJson(reader: JsonReader): ChangeStatusRequest {
    var cardUID: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null for either key throws at once, while an absent key throws only when the object
      // is built, so {"status":1} fails as a missing cardUID.
      when (reader.selectName(options)) {
        0 -> cardUID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardUID",
            "cardUID", reader)
        1 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ChangeStatusRequest(
        cardUID = cardUID ?: throw Util.missingProperty("cardUID", "cardUID", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ChangeStatusRequest?) {
    // Null is rejected here, so callers that need null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are always written, in this fixed order.
    writer.beginObject()
    writer.name("cardUID")
    stringAdapter.toJson(writer, value_.cardUID)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}

/*
 * Moshi adapter mapping ShareCardRequest to and from a JSON object with string fields cardUID and
 * cardNumber. fromJson collects fields in any order into nullable locals and skips unrecognised
 * keys. Only after the closing brace does it check that both were present. toJson always writes
 * cardUID first, then cardNumber.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ShareCardRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShareCardRequest>() {
  /**
   * Index 0 selects cardUID, 1 selects cardNumber, and any other name yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cardUID", "cardNumber")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cardUID")

  override fun toString(): String = "GeneratedJsonAdapter(ShareCardRequest)"

  override fun fromJson(reader: JsonReader): ShareCardRequest {
    var cardUID: String? = null
    var cardNumber: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          cardUID = stringAdapter.fromJson(reader)
          if (cardUID == null) {
            throw Util.unexpectedNull("cardUID", "cardUID", reader)
          }
        }
        1 -> {
          // A repeated key overwrites the earlier value; a JSON null here throws immediately.
          cardNumber = stringAdapter.fromJson(reader)
          if (cardNumber == null) {
            throw Util.unexpectedNull("cardNumber", "cardNumber", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing-key checks run only after the whole object is consumed.
    if (cardUID == null) {
      throw Util.missingProperty("cardUID", "cardUID", reader)
    }
    if (cardNumber == null) {
      throw Util.missingProperty("cardNumber", "cardNumber", reader)
    }
    return ShareCardRequest(
        cardUID = cardUID,
        cardNumber = cardNumber
    )
  }

  override fun toJson(writer: JsonWriter, value: ShareCardRequest?) {
    // Nullable writes need nullSafe(); a bare null throws here.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cardUID")
    stringAdapter.toJson(writer, value.cardUID)
    writer.name("cardNumber")
    stringAdapter.toJson(writer, value.cardNumber)
    writer.endObject()
  }
}

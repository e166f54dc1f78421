/*
 * Moshi adapter mapping ShareCardAcceptRequest to and from a JSON object with string fields
 * cardUID and shareId. fromJson reads fields in any order into nullable locals and skips unknown
 * keys. Only after the closing brace does it check that both fields appeared. toJson always writes
 * both fields in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ShareCardAcceptRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShareCardAcceptRequest>() {
  /**
   * The order here sets the indices: selectName returns 0 for cardUID, 1 for shareId and -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cardUID", "shareId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cardUID")

  override fun toString(): String = "GeneratedJsonAdapter(ShareCardAcceptRequest)"

  override fun fromJson(reader: JsonReader): ShareCardAcceptRequest {
    var cardUID: String? = null
    var shareId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          cardUID = stringAdapter.fromJson(reader)
          // An explicit JSON null fails at once; an absent key is reported only after endObject.
          if (cardUID == null) {
            throw Util.unexpectedNull("cardUID", "cardUID", reader)
          }
        }
        1 -> {
          shareId = stringAdapter.fromJson(reader)
          if (shareId == null) {
            throw Util.unexpectedNull("shareId", "shareId", reader)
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
    if (cardUID == null) {
      throw Util.missingProperty("cardUID", "cardUID", reader)
    }
    if (shareId == null) {
      throw Util.missingProperty("shareId", "shareId", reader)
    }
    return ShareCardAcceptRequest(
        cardUID = cardUID,
        shareId = shareId
    )
  }

  override fun toJson(writer: JsonWriter, value: ShareCardAcceptRequest?) {
    // A null value throws rather than being written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cardUID")
    stringAdapter.toJson(writer, value.cardUID)
    writer.name("shareId")
    stringAdapter.toJson(writer, value.shareId)
    writer.endObject()
  }
}

/*
 * Reads and writes ShareCardData as a JSON object with the fields cardNumber and isShared, passing
 * each value to Moshi's String and Boolean adapters. fromJson accepts the fields in any order,
 * skips unknown names, and throws when either field is null or absent. toJson rejects a null value
 * and writes both fields in the same order every time.
 */
package pl.evtario.mkarta.repo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShareCardDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShareCardData>() {
  /**
   * The option order fixes what selectName returns: 0 for cardNumber, 1 for isShared and -1 for
   * any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cardNumber", "isShared")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cardNumber")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isShared")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ShareCardData").append(')')
    }

  override fun fromJson(reader: JsonReader): ShareCardData {
    var cardNumber: String? = null
    var isShared: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here, while a field that never appears is caught only after
        // the object ends.
        0 -> cardNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardNumber",
            "cardNumber", reader)
        1 -> isShared = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isShared",
            "isShared", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ShareCardData(
        cardNumber = cardNumber ?: throw Util.missingProperty("cardNumber", "cardNumber", reader),
        isShared = isShared ?: throw Util.missingProperty("isShared", "isShared", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ShareCardData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cardNumber")
    stringAdapter.toJson(writer, value_.cardNumber)
    writer.name("isShared")
    booleanAdapter.toJson(writer, value_.isShared)
    writer.endObject()
  }
}

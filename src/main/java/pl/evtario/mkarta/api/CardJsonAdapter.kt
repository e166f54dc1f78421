/*
 * Reads and writes Card as a JSON object with five keys. cardNumber and sharePeselShort share one
 * nullable String adapter and may be absent or null, defaulting to null. expireDate, isOwner and
 * status must appear with non-null values or fromJson throws. Values are gathered in any key order
 * and unknown keys are skipped. The Card is built after the object closes, and toJson emits all
 * five keys in declaration order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class CardJsonAdapter(moshi: Moshi) : JsonAdapter<Card>() {
  private val options: JsonReader.Options = JsonReader.Options.of("cardNumber", "expireDate",
      "isOwner", "sharePeselShort", "status")

  /**
   * One adapter serves both string properties; its lookup name is just the first of them.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cardNumber")

  /**
   * The date's JSON form is whatever the Date adapter registered on this Moshi instance reads and
   * writes.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "expireDate")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isOwner")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  /**
   * 26 is the length of GeneratedJsonAdapter(Card): 21 + 4 + 1.
   */
  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Card").append(')') }

  override fun fromJson(reader: JsonReader): Card {
    var cardNumber: String? = null
    var expireDate: Date? = null
    var isOwner: Boolean? = null
    var sharePeselShort: String? = null
    var status: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 ->
            cardNumber = nullableStringAdapter.fromJson(reader)
        1 ->
            expireDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expireDate",
                "expireDate", reader)
        2 ->
            isOwner = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOwner",
                "isOwner", reader)
        3 ->
            sharePeselShort = nullableStringAdapter.fromJson(reader)
        4 ->
            status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
                reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // status is a var in Card, but here it is set only through the constructor.
    return Card(
        cardNumber = cardNumber,
        expireDate = expireDate ?: throw Util.missingProperty("expireDate", "expireDate", reader),
        isOwner = isOwner ?: throw Util.missingProperty("isOwner", "isOwner", reader),
        sharePeselShort = sharePeselShort,
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Card?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cardNumber")
    nullableStringAdapter.toJson(writer, value_.cardNumber)
    writer.name("expireDate")
    dateAdapter.toJson(writer, value_.expireDate)
    writer.name("isOwner")
    booleanAdapter.toJson(writer, value_.isOwner)
    writer.name("sharePeselShort")
    nullableStringAdapter.toJson(writer, value_.sharePeselShort)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}

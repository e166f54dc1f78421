/*
 * Reads and writes CardInfoResponse as a JSON object of four keys, each delegated to a nested
 * adapter fetched from Moshi once at construction. fromJson stores values in nullable locals while
 * scanning keys in any order and skipping unknown ones. It then requires all four when building
 * the result. toJson writes the four keys in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CardInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CardInfoResponse>() {
  /**
   * Indices 0 to 3 here match the when branches in fromJson; reordering these names without them
   * would store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("agreements", "card", "citizen",
      "error")

  private val listOfAgreementAdapter: JsonAdapter<List<Agreement>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Agreement::class.java), emptySet(),
      "agreements")

  private val cardAdapter: JsonAdapter<Card> = moshi.adapter(Card::class.java, emptySet(), "card")

  private val citizenAdapter: JsonAdapter<Citizen> = moshi.adapter(Citizen::class.java, emptySet(),
      "citizen")

  private val errorAdapter: JsonAdapter<Error> = moshi.adapter(Error::class.java, emptySet(),
      "error")

  /**
   * 38 is the exact length of GeneratedJsonAdapter(CardInfoResponse): 21 + 16 + 1.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CardInfoResponse").append(')') }

  override fun fromJson(reader: JsonReader): CardInfoResponse {
    var agreements: List<Agreement>? = null
    var card: Card? = null
    var citizen: Citizen? = null
    var error: Error? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // An explicit JSON null for any known key throws at once via unexpectedNull, while a missing
      // key is caught later by missingProperty.
      when (reader.selectName(options)) {
        0 ->
            agreements = listOfAgreementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agreements",
                "agreements", reader)
        1 ->
            card = cardAdapter.fromJson(reader) ?: throw Util.unexpectedNull("card", "card", reader)
        2 ->
            citizen = citizenAdapter.fromJson(reader) ?: throw Util.unexpectedNull("citizen",
                "citizen", reader)
        3 ->
            error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error",
                reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Runs only after endObject, so every property was scanned first; the first missing one in
    // argument order is the one reported.
    return CardInfoResponse(
        agreements = agreements ?: throw Util.missingProperty("agreements", "agreements", reader),
        card = card ?: throw Util.missingProperty("card", "card", reader),
        citizen = citizen ?: throw Util.missingProperty("citizen", "citizen", reader),
        error = error ?: throw Util.missingProperty("error", "error", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CardInfoResponse?) {
    // Null input is rejected rather than written; callers that want null output wrap the adapter
    // with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("agreements")
    listOfAgreementAdapter.toJson(writer, value_.agreements)
    writer.name("card")
    cardAdapter.toJson(writer, value_.card)
    writer.name("citizen")
    citizenAdapter.toJson(writer, value_.citizen)
    writer.name("error")
    errorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}

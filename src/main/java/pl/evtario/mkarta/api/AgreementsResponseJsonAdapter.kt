/*
 * Converts AgreementsResponse to and from a JSON object with the keys agreements and error. Each
 * value is handed to an adapter fetched from the Moshi instance at construction. Reading collects
 * values by key in any order and skips unknown keys, then builds the object only after the closing
 * brace. Writing emits both keys in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AgreementsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AgreementsResponse>() {
  /**
   * Order matters: selectName returns 0 for agreements and 1 for error, and the when branches in
   * fromJson depend on those indices.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("agreements", "error")

  private val listOfAgreementAdapter: JsonAdapter<List<Agreement>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Agreement::class.java),
      emptySet(), "agreements")

  private val errorAdapter: JsonAdapter<Error> = moshi.adapter(Error::class.java, emptySet(),
      "error")

  /**
   * The capacity 40 is the exact length of GeneratedJsonAdapter(AgreementsResponse): 21 + 18 + 1.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AgreementsResponse").append(')') }

  override fun fromJson(reader: JsonReader): AgreementsResponse {
    var agreements: List<Agreement>? = null
    var error: Error? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 ->
            agreements = listOfAgreementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agreements",
                "agreements", reader)
        1 ->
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
    // A key absent from the input leaves its local null and fails here, so both keys are required;
    // a repeated key keeps its last value.
    return AgreementsResponse(
        agreements = agreements ?: throw Util.missingProperty("agreements", "agreements", reader),
        error = error ?: throw Util.missingProperty("error", "error", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AgreementsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("agreements")
    listOfAgreementAdapter.toJson(writer, value_.agreements)
    writer.name("error")
    errorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}

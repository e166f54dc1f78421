/*
 * Reads and writes DiscountsResponse JSON objects through Moshi, passing the discountsExt array to
 * a list adapter and the error object to an Error adapter. Keys may come in any order and unknown
 * ones are skipped. The response is built only after the object closes, and both keys must be
 * present and non-null.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DiscountsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DiscountsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("discountsExt", "error")

    /**
     * The parameterized List<Discounts> type makes Moshi supply a collection adapter that reads a
     * JSON array and converts each element with its Discounts adapter.
     */
    private val listOfDiscountsAdapter: JsonAdapter<List<Discounts>> = moshi.adapter(Types.newParameterizedType(List::class.java, Discounts::class.java), emptySet(), "discountsExt")

    private val errorAdapter: JsonAdapter<Error> = moshi.adapter(Error::class.java, emptySet(), "error")

    /**
     * 39 is the exact length: 21 for the prefix, 17 for DiscountsResponse and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("DiscountsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): DiscountsResponse {

        reader.beginObject()
        var discountsExt: List<Discounts>? = null
        var error: Error? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here fails immediately, while an empty array becomes an empty
                    // list.
                    discountsExt = listOfDiscountsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "discountsExt", "discountsExt", reader)
                }
                1 -> {
                    error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error",
                        reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A body lacking the error key, such as {"discountsExt":[]}, throws missingProperty for
        // error even though the list parsed.
        return DiscountsResponse(
            discountsExt = discountsExt ?: throw Util.missingProperty("discountsExt", 
                "discountsExt", reader),
            error = error ?: throw Util.missingProperty("error", "error", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DiscountsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("discountsExt")
        listOfDiscountsAdapter.toJson(writer, value_.discountsExt)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

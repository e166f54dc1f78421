/*
 * Converts MySharesResponse to and from a JSON object with "shareList" and "error" keys, handing
 * each value to a Moshi adapter that is built once in the constructor. fromJson accepts the keys
 * in any order and ignores unknown ones, then requires both to have been present. toJson always
 * writes both keys, shareList first.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MySharesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MySharesResponse>() {
    /**
     * The position of each name here is the number selectName returns, so 0 maps to shareList and
     * 1 to error in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "shareList",
            "error",
        )

    private val listOfMySharesAdapter: JsonAdapter<List<MyShares>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                MyShares::class.java,
            ),
            emptySet(),
            "shareList",
        )

    private val errorAdapter: JsonAdapter<Error> =
        moshi.adapter(Error::class.java, emptySet(), "error")

    /**
     * The capacity 38 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 16 for "MySharesResponse" and 1 for ")".
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
        append("MySharesResponse")
        append(')')
    }

    override fun fromJson(reader: JsonReader): MySharesResponse {
        var shareList: List<MyShares>? = null
        var error: Error? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options, and skipping both name and value
            // lets unknown fields pass without error.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here at once, while an absent key is caught
                    // only after the loop; if the key repeats, the last value wins.
                    shareList =
                        listOfMySharesAdapter
                            .fromJson(reader) ?: throw Util.unexpectedNull(
                            "shareList",
                            "shareList",
                            reader,
                        )
                }
                1 -> {
                    error =
                        errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "error",
                            "error",
                            reader,
                        )
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so they only report keys that never appeared.
        if (shareList == null) {
            throw Util.missingProperty("shareList", "shareList", reader)
        }
        if (error == null) {
            throw Util.missingProperty("error", "error", reader)
        }
        return MySharesResponse(
            shareList = shareList,
            error = error,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: MySharesResponse?,
    ) {
        // A null response is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("shareList")
        listOfMySharesAdapter.toJson(writer, value_.shareList)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

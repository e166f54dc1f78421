/*
 * Reads and writes SharedCardCheckResponse as a JSON object with shareList and error keys,
 * delegating each to an adapter looked up from Moshi when constructed. fromJson accepts the keys
 * in any order, skips unknown ones and requires both: a JSON null fails immediately, and an absent
 * key fails after the object closes.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SharedCardCheckResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SharedCardCheckResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("shareList", "error")

    /**
     * The adapter is requested for the parameterized type List<ShareListItem>, so each element is
     * read by whatever adapter Moshi supplies for ShareListItem.
     */
    private val listOfShareListItemAdapter: JsonAdapter<List<ShareListItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ShareListItem::class.java),
                    emptySet(), "shareList")

    private val errorAdapter: JsonAdapter<Error> =
            moshi.adapter(Error::class.java, emptySet(), "error")

    @ExperimentalStdlibApi
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("SharedCardCheckResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SharedCardCheckResponse {
        var shareList: List<ShareListItem>? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty JSON array passes this check, and only a null list is rejected.
                0 -> shareList = listOfShareListItemAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("shareList", "shareList", reader)
                1 -> error = errorAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("error", "error", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SharedCardCheckResponse(
                shareList = shareList ?: throw Util.missingProperty("shareList", "shareList",
                        reader),
                error = error ?: throw Util.missingProperty("error", "error", reader)
        )
    }

    /**
     * A null value throws here instead of being written as a JSON null, as the message says.
     */
    override fun toJson(writer: JsonWriter, value_: SharedCardCheckResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("shareList")
        listOfShareListItemAdapter.toJson(writer, value_.shareList)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

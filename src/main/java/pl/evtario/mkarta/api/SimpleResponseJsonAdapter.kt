/*
 * Maps SimpleResponse to and from a JSON object whose only recognised key is error, and every
 * other key is skipped when reading.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SimpleResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SimpleResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("error")

    private val errorAdapter: JsonAdapter<Error> =
        moshi.adapter(Error::class.java, emptySet(), "error")

    @ExperimentalStdlibApi
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SimpleResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SimpleResponse {
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null error value is rejected here, and a missing one is caught after
                // endObject, so both cases fail instead of yielding a response without an error.
                0 -> error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error",
                    "error", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SimpleResponse(
            error = error ?: throw Util.missingProperty("error", "error", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SimpleResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The written object holds only the error name with its value.
        writer.beginObject()
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

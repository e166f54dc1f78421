/*
 * Converts ErrorBaseResponse to and from a JSON object whose only recognised key is "error". The
 * nested value is handled by the Error adapter that Moshi supplies at construction. fromJson skips
 * every other key, and toJson always writes the "error" name.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ErrorBaseResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorBaseResponse>() {
    /**
     * selectName returns 0 for "error" and -1 for any other key, which matches the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("error")
    private val nullableErrorAdapter: JsonAdapter<Error?> =
        moshi.adapter(Error::class.java, emptySet(), "error")

    /**
     * Capacity 39 is the exact length of "GeneratedJsonAdapter(ErrorBaseResponse)", which is 21 +
     * 17 + 1.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ErrorBaseResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ErrorBaseResponse {
        reader.beginObject()
        // Stays null when the key is absent, so the result then carries a null error.
        var error: Error? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "error" appears more than once, the last value wins.
                0 -> error = nullableErrorAdapter.fromJson(reader)
                -1 -> {
                    // Dropping unknown keys together with their values lets extra server fields
                    // pass without breaking parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ErrorBaseResponse(
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value_: ErrorBaseResponse?) {
        // A null top-level value is rejected here, and callers needing it must use nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

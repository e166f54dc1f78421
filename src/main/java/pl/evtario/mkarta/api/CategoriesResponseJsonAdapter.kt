/*
 * Converts CategoriesResponse to and from a JSON object with the keys category and error, passing
 * each value to a sub-adapter taken from the Moshi instance given at construction. fromJson reads
 * keys in any order into local nullable slots and skips unknown keys. It builds the response only
 * after the object closes, so a missing key fails with missingProperty while an explicit JSON null
 * fails with unexpectedNull. toJson writes both keys in a fixed order and refuses a null root
 * value.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CategoriesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CategoriesResponse>() {

    /**
     * selectName returns an index into this list, 0 for category and 1 for error, or -1 for any
     * other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("category", "error")

    private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Category::class.java),
            emptySet(), "category"
        )

    private val errorAdapter: JsonAdapter<Error> =
        moshi.adapter(Error::class.java, emptySet(), "error")

    override fun fromJson(reader: JsonReader): CategoriesResponse {
        var category: List<Category>? = null
        var error: Error? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> category = listOfCategoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category", "category", reader)
                1 -> error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error", reader)
                -1 -> {
                    // An unknown key is dropped together with its whole value, however deeply
                    // nested.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CategoriesResponse(
            category = category ?: throw Util.missingProperty("category", "category", reader),
            error = error ?: throw Util.missingProperty("error", "error", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CategoriesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category")
        listOfCategoryAdapter.toJson(writer, value_.category)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("CategoriesResponse").append(')')
    }
}

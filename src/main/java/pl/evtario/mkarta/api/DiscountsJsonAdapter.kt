/*
 * Converts between JSON objects and Discounts values with Moshi, handing each field to a type
 * adapter fetched from the Moshi instance once, at construction. Reading takes keys in any order
 * and matches them against a fixed name list. Each value goes into a nullable local, and Discounts
 * is built only after the closing brace. Writing emits all thirteen keys in one fixed order. The
 * name list, the branch numbers in fromJson and the keys in toJson must change together when a
 * field is added or renamed.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class DiscountsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Discounts>() {
    /**
     * selectName returns a key's position in this list, from 0 for id to 12 for description, or -1
     * for any other key. The when branches in fromJson depend on exactly this order, so append new
     * names or renumber the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "pos", "name", "from", "to", 
        "period", "discountType", "discountValue", "count", "discountMax", "category", "categoryName", 
        "description")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), 
        "id")

    private val posAdapter: JsonAdapter<Pos> = moshi.adapter(Pos::class.java, emptySet(), "pos")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "from")

    /**
     * One instance serves period, discountType and count, just as stringAdapter serves both id and
     * name.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "period")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(), 
        "discountValue")

    /**
     * javaObjectType requests the boxed java.lang.Float adapter, which reads a JSON null as null,
     * unlike floatAdapter used for the required discountValue.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, 
        emptySet(), "discountMax")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, 
        emptySet(), "category")

    /**
     * The capacity 31 is the exact result length: 21 characters for the prefix, 9 for Discounts
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Discounts").append(')')
    }

    override fun fromJson(reader: JsonReader): Discounts {

        reader.beginObject()
        // Each local stays null until its key is read, so after the loop null means the key was
        // absent or, for the four optional fields, present as JSON null.
        var id: String? = null
        var pos: Pos? = null
        var name: String? = null
        var from: Date? = null
        var to: Date? = null
        var period: Int? = null
        var discountType: Int? = null
        var discountValue: Float? = null
        var count: Int? = null
        var discountMax: Float? = null
        var category: String? = null
        var categoryName: String? = null
        var description: String? = null
        while (reader.hasNext()) {
            // A key seen twice simply overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required field fails here at once, rather than
                    // later as a missing property.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    pos = posAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                }
                3 -> {
                    from = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from",
                        reader)
                }
                4 -> {
                    to = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
                }
                5 -> {
                    period = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("period", "period",
                        reader)
                }
                6 -> {
                    discountType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("discountType",
                        "discountType", reader)
                }
                7 -> {
                    discountValue = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "discountValue", "discountValue", reader)
                }
                8 -> {
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
                        reader)
                }
                9 -> {
                    // The last four fields are optional, so absent and null both end up as null,
                    // with no check.
                    discountMax = nullableFloatAdapter.fromJson(reader)
                }
                10 -> {
                    category = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    categoryName = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    description = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // unknown keys never break the parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked in constructor order, so only the first gap is reported: for
        // an object holding just name and pos, the error names id.
        return Discounts(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            from = from ?: throw Util.missingProperty("from", "from", reader),
            to = to ?: throw Util.missingProperty("to", "to", reader),
            period = period ?: throw Util.missingProperty("period", "period", reader),
            discountType = discountType ?: throw Util.missingProperty("discountType", "discountType",
                reader),
            discountValue = discountValue ?: throw Util.missingProperty("discountValue",
                "discountValue", reader),
            count = count ?: throw Util.missingProperty("count", "count", reader),
            discountMax = discountMax,
            category = category,
            categoryName = categoryName,
            description = description
        )
    }

    override fun toJson(writer: JsonWriter, value_: Discounts?) {
        // A null Discounts is refused; wrap this adapter with nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("pos")
        posAdapter.toJson(writer, value_.pos)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("from")
        dateAdapter.toJson(writer, value_.from)
        writer.name("to")
        dateAdapter.toJson(writer, value_.to)
        writer.name("period")
        intAdapter.toJson(writer, value_.period)
        writer.name("discountType")
        intAdapter.toJson(writer, value_.discountType)
        writer.name("discountValue")
        floatAdapter.toJson(writer, value_.discountValue)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        // A null optional value reaches nullValue; with serializeNulls off, Moshi also drops the
        // pending key, so it is left out.
        writer.name("discountMax")
        nullableFloatAdapter.toJson(writer, value_.discountMax)
        writer.name("category")
        nullableStringAdapter.toJson(writer, value_.category)
        writer.name("categoryName")
        nullableStringAdapter.toJson(writer, value_.categoryName)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}

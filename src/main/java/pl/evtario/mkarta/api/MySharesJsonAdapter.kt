/*
 * Reads and writes one MyShares record as JSON through Moshi. The four string keys are required
 * and must be non-null, and one shared String adapter decodes all of them. The "status" key goes
 * through a nullable Int adapter, so it may be missing or null. fromJson gathers values into local
 * variables as keys appear, skips unknown keys, and checks the required ones only after the object
 * ends, while toJson always writes all five keys in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MySharesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MyShares>() {
    /**
     * This order fixes the indexes matched in fromJson, from 0 for name to 4 for status.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "surname", "peselShort", "shareId", "status")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * Int::class.javaObjectType requests the boxed Integer adapter, which accepts JSON null where
     * a primitive int adapter would not.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "status")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("MyShares").append(')')
    }

    override fun fromJson(reader: JsonReader): MyShares {
        var name: String? = null
        var surname: String? = null
        var peselShort: String? = null
        var shareId: String? = null
        var status: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any string key fails right here; for example, {"name": null}
                // throws unexpectedNull before the object is finished.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> surname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("surname", "surname", reader)
                2 -> peselShort = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("peselShort", "peselShort", reader)
                3 -> shareId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shareId", "shareId", reader)
                // There is no null check: an absent key and an explicit null both leave status as
                // null.
                4 -> status = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Keys outside the options list are dropped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required key missing from the whole object throws missingProperty, which names the
        // field.
        return MyShares(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            surname = surname ?: throw Util.missingProperty("surname", "surname", reader),
            peselShort = peselShort ?: throw Util.missingProperty("peselShort",
                "peselShort", reader),
            shareId = shareId ?: throw Util.missingProperty("shareId", "shareId", reader),
            status = status
        )
    }

    override fun toJson(writer: JsonWriter, value: MyShares?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("surname")
        stringAdapter.toJson(writer, value.surname)
        writer.name("peselShort")
        stringAdapter.toJson(writer, value.peselShort)
        writer.name("shareId")
        stringAdapter.toJson(writer, value.shareId)
        writer.name("status")
        nullableIntAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}

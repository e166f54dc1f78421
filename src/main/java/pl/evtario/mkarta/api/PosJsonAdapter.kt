/*
 * Reads and writes Pos as a JSON object with six keys. posName, merchantName, posCity and
 * posAddress must be present and non-null, while posLongitude and posLatitude may be missing or
 * null. fromJson gathers values into locals in whatever order the keys arrive, then checks the
 * required ones once the object is closed. toJson writes all six names in declaration order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PosJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Pos>() {
    /**
     * The index of each name is what selectName returns, matching the branches 0 to 5 in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "posName",
            "posLongitude",
            "posLatitude",
            "merchantName",
            "posCity",
            "posAddress",
        )

    /**
     * One non-null adapter serves all four required string fields; only the first field's name is
     * passed when it is built.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "posName")

    /**
     * Typed as nullable so the coordinate branches can store a JSON null without throwing; both
     * coordinates share it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "posLongitude",
        )

    /**
     * The capacity 25 is the exact result length: 21 for "GeneratedJsonAdapter(", 3 for "Pos" and
     * 1 for ")".
     */
    override fun toString(): String = buildString(25) {
        append("GeneratedJsonAdapter(")
        append("Pos")
        append(')')
    }

    override fun fromJson(reader: JsonReader): Pos {
        var posName: String? = null
        var posLongitude: String? = null
        var posLatitude: String? = null
        var merchantName: String? = null
        var posCity: String? = null
        var posAddress: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input overwrites the earlier value; -1 means an unknown key,
            // which is skipped along with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required field throws here, before the missing-key checks
                    // are reached.
                    posName =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "posName",
                            "posName",
                            reader,
                        )
                }
                // Coordinates take null either from the JSON or by being absent, which is why they
                // get no check after the loop.
                1 -> posLongitude = nullableStringAdapter.fromJson(reader)
                2 -> posLatitude = nullableStringAdapter.fromJson(reader)
                3 -> {
                    merchantName =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "merchantName",
                            "merchantName",
                            reader,
                        )
                }
                4 -> {
                    posCity =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "posCity",
                            "posCity",
                            reader,
                        )
                }
                5 -> {
                    posAddress =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "posAddress",
                            "posAddress",
                            reader,
                        )
                }
            }
        }
        reader.endObject()
        // Runs after endObject, so it fires only for keys that never appeared; for example, an
        // object without "posCity" fails here even if every other key is valid.
        if (posName == null) {
            throw Util.missingProperty("posName", "posName", reader)
        }
        if (merchantName == null) {
            throw Util.missingProperty("merchantName", "merchantName", reader)
        }
        if (posCity == null) {
            throw Util.missingProperty("posCity", "posCity", reader)
        }
        if (posAddress == null) {
            throw Util.missingProperty("posAddress", "posAddress", reader)
        }
        return Pos(
            posName = posName,
            posLongitude = posLongitude,
            posLatitude = posLatitude,
            merchantName = merchantName,
            posCity = posCity,
            posAddress = posAddress,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Pos?,
    ) {
        // A null Pos is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("posName")
        stringAdapter.toJson(writer, value_.posName)
        writer.name("posLongitude")
        nullableStringAdapter.toJson(writer, value_.posLongitude)
        writer.name("posLatitude")
        nullableStringAdapter.toJson(writer, value_.posLatitude)
        writer.name("merchantName")
        stringAdapter.toJson(writer, value_.merchantName)
        writer.name("posCity")
        stringAdapter.toJson(writer, value_.posCity)
        writer.name("posAddress")
        stringAdapter.toJson(writer, value_.posAddress)
        writer.endObject()
    }
}

/*
 * Converts ShareListItem to and from a JSON object whose fields each go through an adapter taken
 * from Moshi at construction. fromJson accepts keys in any order and skips unknown ones, then
 * builds the item only after the closing brace, when it can check the required fields.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShareListItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShareListItem>() {
    /**
     * The position of each name is the index that selectName returns, so this order must match the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("shareId", "status",
        "citizen", "card")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "shareId")

    /**
     * The boxed Integer type lets a JSON null come back as null instead of failing as a primitive
     * int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "status")

    private val citizenAdapter: JsonAdapter<Citizen> =
        moshi.adapter(Citizen::class.java, emptySet(), "citizen")

    private val cardAdapter: JsonAdapter<Card> =
        moshi.adapter(Card::class.java, emptySet(), "card")

    @ExperimentalStdlibApi
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ShareListItem").append(')')
    }

    override fun fromJson(reader: JsonReader): ShareListItem {
        var shareId: String? = null
        var status: Int? = null
        var citizen: Citizen? = null
        var card: Card? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> shareId = nullableStringAdapter.fromJson(reader)
                1 -> status = nullableIntAdapter.fromJson(reader)
                // An explicit JSON null for citizen fails here at once, and card below keeps the
                // same rule, while shareId and status accept null.
                2 -> citizen = citizenAdapter.fromJson(reader) ?: throw Util.unexpectedNull("citizen",
                    "citizen", reader)
                3 -> card = cardAdapter.fromJson(reader) ?: throw Util.unexpectedNull("card", "card",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key leaves its local null, so a missing citizen or card fails with
        // missingProperty, and a repeated key keeps its last value.
        return ShareListItem(
            shareId = shareId,
            status = status,
            citizen = citizen ?: throw Util.missingProperty("citizen", "citizen", reader),
            card = card ?: throw Util.missingProperty("card", "card", reader)
        )
    }

    /**
     * Writes all four names in a fixed order and rejects a null item instead of writing a JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: ShareListItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("shareId")
        nullableStringAdapter.toJson(writer, value_.shareId)
        writer.name("status")
        nullableIntAdapter.toJson(writer, value_.status)
        writer.name("citizen")
        citizenAdapter.toJson(writer, value_.citizen)
        writer.name("card")
        cardAdapter.toJson(writer, value_.card)
        writer.endObject()
    }
}

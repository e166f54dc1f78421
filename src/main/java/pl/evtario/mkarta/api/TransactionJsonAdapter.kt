/*
 * Converts a Transaction to and from a JSON object with six required fields. The constructor gets
 * one adapter per field type from the Moshi instance, and both directions hand each value to those
 * adapters. fromJson matches each name against options by index and keeps values in nullable
 * locals. It builds the Transaction only after the object is closed, so an absent field fails at
 * the end while an explicit null fails at once. toJson writes the same six names in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class TransactionJsonAdapter(moshi: Moshi) : JsonAdapter<Transaction>() {
    /**
     * A name's position in this list is its branch number in fromJson's when, so reordering the
     * list sends values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pos", "date", "value",
            "valueAfter", "discountType", "discountValue")

    private val posAdapter: JsonAdapter<Pos> = moshi.adapter<Pos>(Pos::class.java,
            emptySet(), "pos")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java,
            emptySet(), "date")

    /**
     * value, valueAfter and discountValue all share this adapter, and the name argument only
     * labels errors.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.javaPrimitiveType,
            emptySet(), "value")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "discountType")

    override fun toString(): String = StringBuilder(33)
            .append("GeneratedJsonAdapter(").append("Transaction").append(')')
            .toString()

    override fun fromJson(reader: JsonReader): Transaction {
        // Null means the key has not been seen yet, and a key that appears twice overwrites the
        // earlier value.
        var pos: Pos? = null
        var date: Date? = null
        var value__: Float? = null
        var valueAfter: Float? = null
        var discountType: Int? = null
        var discountValue: Float? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws unexpectedNull at once instead of leaving pos unset for
                // the later missing-property check.
                0 -> pos = posAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
                1 -> date = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                2 -> value__ = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                3 -> valueAfter = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valueAfter", "valueAfter", reader)
                4 -> discountType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("discountType", "discountType", reader)
                5 -> discountValue = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("discountValue", "discountValue", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be consumed too, or the loop would next read it as a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order, so the first absent field is the one reported: an
        // object holding only pos fails on date.
        return Transaction(
                pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
                date = date ?: throw Util.missingProperty("date", "date", reader),
                value = value__ ?: throw Util.missingProperty("value__", "value", reader),
                valueAfter = valueAfter ?: throw Util.missingProperty("valueAfter", "valueAfter", reader),
                discountType = discountType ?: throw Util.missingProperty("discountType", "discountType", reader),
                discountValue = discountValue ?: throw Util.missingProperty("discountValue", "discountValue", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Transaction?) {
        // Null is rejected rather than written as JSON null, and callers who want null output wrap
        // this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written in this order, whatever order the input had.
        writer.beginObject()
        writer.name("pos")
        posAdapter.toJson(writer, value_.pos)
        writer.name("date")
        dateAdapter.toJson(writer, value_.date)
        writer.name("value")
        floatAdapter.toJson(writer, value_.value)
        writer.name("valueAfter")
        floatAdapter.toJson(writer, value_.valueAfter)
        writer.name("discountType")
        intAdapter.toJson(writer, value_.discountType)
        writer.name("discountValue")
        floatAdapter.toJson(writer, value_.discountValue)
        writer.endObject()
    }
}

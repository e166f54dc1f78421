/*
 * Converts TransactionsResponse to and from a JSON object whose transactions and error keys are
 * both required. The transactions value goes through an adapter for List<Transaction> taken from
 * the Moshi instance, and error goes through an Error adapter. fromJson gathers both values before
 * building the response, and toJson writes them back in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TransactionsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TransactionsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("transactions", "error")

    /**
     * Asking for the parameterized List<Transaction> type rather than a raw List lets Moshi choose
     * the element adapter for Transaction.
     */
    private val listOfTransactionAdapter: JsonAdapter<List<Transaction>> =
        moshi.adapter<List<Transaction>>(Types.newParameterizedType(List::class.java,
            Transaction::class.java), emptySet(), "transactions")

    private val errorAdapter: JsonAdapter<Error> = moshi.adapter<Error>(Error::class.java,
            emptySet(), "error")

    override fun toString(): String = StringBuilder(42)
            .append("GeneratedJsonAdapter(").append("TransactionsResponse").append(')')
            .toString()

    override fun fromJson(reader: JsonReader): TransactionsResponse {
        var transactions: List<Transaction>? = null
        var error: Error? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array gives an empty list and passes, and only a JSON null or an absent
                // key fails.
                0 -> transactions = listOfTransactionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("transactions", "transactions", reader)
                1 -> error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader lined up on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both keys are required, so a body with transactions but no error key throws
        // missingProperty for error.
        return TransactionsResponse(
                transactions = transactions ?: throw Util.missingProperty("transactions", "transactions", reader),
                error = error ?: throw Util.missingProperty("error", "error", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TransactionsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transactions")
        listOfTransactionAdapter.toJson(writer, value_.transactions)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

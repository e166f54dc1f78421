/*
 * Response body pairing a list of transactions with an error object.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TransactionsResponse(
    val transactions:List<Transaction>,
    val error: Error
    )

/*
 * Wraps a list of share entries together with an error.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MySharesResponse(
    val shareList: List<MyShares>,
    val error: Error
)

/*
 * Holds a list of Discounts together with an Error, both required when read.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscountsResponse(
    val discountsExt: List<Discounts>,
    val error: Error
)

/*
 * Share list entry; status and card are mutable, shareId is nullable.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareListItem(
    val shareId: String?,
    var status: Int?,
    val citizen: Citizen,
    var card: Card
)

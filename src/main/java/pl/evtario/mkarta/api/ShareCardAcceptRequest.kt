/*
 * Request body pairing a card UID with a share ID; both required.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareCardAcceptRequest(
    val cardUID: String,
    val shareId: String
)

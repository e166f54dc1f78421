/*
 * Holds one card number and its sharing flag, as stored by NfcShareRepository.
 */
package pl.evtario.mkarta.repo

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareCardData(
    val cardNumber: String,
    val isShared: Boolean
)

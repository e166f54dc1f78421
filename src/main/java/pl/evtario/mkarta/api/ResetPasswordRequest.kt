/*
 * Request body for a password reset; preferredContact defaults to 2.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResetPasswordRequest(
    val cardUser : String,
    val preferredContact: Int = 2
)

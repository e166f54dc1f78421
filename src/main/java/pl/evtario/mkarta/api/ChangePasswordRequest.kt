/*
 * Carries an optional cardUID, a new password, and preferredContact, which defaults to 2.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangePasswordRequest(
    val cardUID: String?,
    val newCardUserPassword: String,
    val preferredContact: Int = 2
)

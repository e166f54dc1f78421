/*
 * Request body for updating a user, where preferredContact is 2 unless the caller passes another
 * value.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserUpdateRequest(
        val cardUID: String,
        val agreements: List<Agreement>,
        val email: String,
        val login: String,
        val msisdn: String,
        val preferredContact: Int = 2
)

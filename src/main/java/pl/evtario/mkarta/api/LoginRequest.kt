/*
 * Holds the two login credential strings, serialized as a JSON object.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
    val cardUser: String,
    val cardUserPassword: String
)

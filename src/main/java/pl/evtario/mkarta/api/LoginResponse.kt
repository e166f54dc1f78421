/*
 * Pairs a cardUID string with a non-null Error, both read from JSON.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    val cardUID: String,
    val error: Error
)

/*
 * Carries an error code and message, either of which may be null or absent in JSON.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Error(
    val code: Int?,
    val message: String?
)

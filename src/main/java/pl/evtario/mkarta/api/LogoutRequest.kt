/*
 * Holds a nullable card UID, serialized by LogoutRequestJsonAdapter.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogoutRequest(
    val cardUID: String?
)

/*
 * Holds a required cardUID string and an integer status value.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangeStatusRequest(
    val cardUID: String,
    val status: Int
)

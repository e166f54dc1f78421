/*
 * Response holding a required share list and error object.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SharedCardCheckResponse(
        val shareList: List<ShareListItem>,
        val error: Error
)

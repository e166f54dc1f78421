package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

/**
 * Body of the calls that return only a status; error.message carries it (e.g. "OK").
 */
@JsonClass(generateAdapter = true)
data class SimpleResponse(
    val error: Error
)

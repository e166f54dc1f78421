/*
 * Wraps an optional Error, so a body with no error key or a null one still parses.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorBaseResponse(@Json(name = "error") val error: Error?)

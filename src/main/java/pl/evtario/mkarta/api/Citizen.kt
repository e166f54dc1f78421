/*
 * Citizen data read from JSON: three required strings and a nullable, untyped family value.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Citizen(
    val family: Any?,
    val name: String,
    val peselShort: String,
    val surname: String
)

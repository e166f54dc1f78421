/*
 * Describes a JSON response shape that Moshi decodes with a generated adapter, mapping each
 * property to the key named in its @Json annotation.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Apart from email and the two declaration fields, every property is non-null without a default,
 * so the generated adapter rejects JSON that omits them or sets them to null, including error.
 */
@JsonClass(generateAdapter = true)
data class GetCitizenResponse(
    @Json(name = "name")
    val name: String,
    @Json(name = "surname")
    val surname: String,
    @Json(name = "pesel")
    val pesel: String,
    @Json(name = "birthDate")
    val birthDate: String,
    @Json(name = "msisdn")
    val msisdn: String,
    @Json(name = "email")
    val email: String?,
    @Json(name = "login")
    val login: String,
    @Json(name = "preferredContact")
    val preferredContact: Int,
    @Json(name = "agreements")
    val agreements: List<Agreement>,
    @Json(name = "declaration_Button")
    val declaration_Button: String?,
    @Json(name = "declaration_Link")
    val declaration_Link: String?,
    @Json(name = "error")
    val error: Error
)

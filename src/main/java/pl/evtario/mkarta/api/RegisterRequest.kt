/*
 * Registration request body whose Moshi adapter is generated; when preferredContact is omitted, it
 * takes the value 2.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterRequest(
  val agreements: List<Agreement>,
  val birthdate: String,
  val email: String,
  val login: String,
  val msisdn: String,
  val preferredContact: Int = 2,
  val name: String,
  val password: String,
  val pesel: String,
  val surname: String,
)

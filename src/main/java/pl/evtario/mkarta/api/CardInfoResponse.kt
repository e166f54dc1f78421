/*
 * Response holding agreements, card, citizen and error, all required non-null.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CardInfoResponse(
  val agreements: List<Agreement>,
  val card: Card,
  val citizen: Citizen,
  val error: Error
)

/*
 * Request body holding a card UID, an optional id and the message text.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PutMessageRequest(
  val cardUID: String,
  val id: String?,
  val text: String,
)

/*
 * Holds a non-null list of Message objects and a non-null Error.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessagesResponse(
    val messages: List<Message>,
    val error: Error
)

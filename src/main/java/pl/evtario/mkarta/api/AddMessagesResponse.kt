/*
 * Reply model holding a thread id, its messages and an error.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddMessagesResponse(
        val threadId: String,
        val messages: List<Message>,
        val error: Error
)

/*
 * A message record whose only optional field is readDate; Moshi pairs it with MessageJsonAdapter.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Message(
    val id: String,
    val text: String,
    val sendDate: Date,
    val readDate: Date?,
    val name: String,
    val isFromUser: Boolean
)

/*
 * Data holder for a thread entry with an id, name, read flag and date.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Thread(
        val id: String,
        val name: String,
        val read: Boolean,
        val date: Date
)

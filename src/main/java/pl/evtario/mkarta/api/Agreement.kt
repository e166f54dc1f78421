/*
 * Model of one consent item, where check is mutable and link may be null.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Agreement(
        var check: Boolean,
        val description: String,
        val name: String,
        val id: String,
        val link: String?,
        val mandatory: Boolean
)

/*
 * Holds one category as three required strings: category, name and description.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(
    val category: String,
    val name: String,
    val description: String
)

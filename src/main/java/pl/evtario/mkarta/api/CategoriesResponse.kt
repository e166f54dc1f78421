/*
 * Holds a decoded list of categories together with an error object.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoriesResponse(
    val category: List<Category>,
    val error: Error
)

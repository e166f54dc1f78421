/*
 * Discount definition parsed from JSON, in which only the last four fields are nullable. It is
 * Serializable, which works only if Pos is Serializable too.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
data class Discounts(
    val id: String,
    val pos: Pos,
    val name: String,
    val from: Date,
    val to: Date,
    val period: Int,
    val discountType: Int,
    val discountValue: Float,
    val count: Int,
    val discountMax: Float?,
    val category: String?,
    val categoryName: String?,
    val description: String?
)  : Serializable

/*
 * Holds a transaction's Pos, date, values before and after, and discount, and can be written by
 * Java serialization.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
data class Transaction(
  val pos: Pos,
  val date: Date,
  val value: Float,
  val valueAfter: Float,
  val discountType: Int,
  val discountValue: Float
) : Serializable

/*
 * Card data read from JSON; cardNumberFormatted groups cardNumber in fours, so 1234567890 becomes
 * 1234 5678 90.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Card(
  val cardNumber: String?,
  val expireDate: Date,
  val isOwner: Boolean,
  val sharePeselShort: String?,
  var status: Int
) {
  val cardNumberFormatted: String? get() = cardNumber?.chunked(4)?.joinToString(separator = " ")
}

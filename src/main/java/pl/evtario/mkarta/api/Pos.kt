/*
 * A point of sale with name, merchant, city and address, plus optional coordinates held as
 * strings; hasLocation needs both to be non-blank.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Pos(
    val posName: String,
    val posLongitude: String?,
    val posLatitude: String?,
    val merchantName: String,
    val posCity: String,
    val posAddress: String,
) : Serializable {
    val hasLocation get() = !posLongitude.isNullOrBlank() && !posLatitude.isNullOrBlank()
}

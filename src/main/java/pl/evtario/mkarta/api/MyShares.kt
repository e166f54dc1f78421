/*
 * Holds one share entry; status may be absent or null.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyShares(val name : String, val surname: String, val peselShort: String,
                    val shareId: String, val status: Int?)

/*
 * Reply model holding a list of agreements plus an error object.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AgreementsResponse(
        val agreements : List<Agreement>,
        val error: Error
)

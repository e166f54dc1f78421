/*
 * Moshi pairs this class with ThreadsResponseJsonAdapter to read and write JSON.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ThreadsResponse(
  val threads: List<Thread>,
  val error: Error
)

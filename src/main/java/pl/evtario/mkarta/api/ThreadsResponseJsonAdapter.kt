/*
 * Reads and writes ThreadsResponse as a JSON object holding a threads array and an error object.
 * The array is decoded by a Moshi adapter for List<Thread>, which applies Moshi's Thread adapter
 * to each element. The error value goes through Moshi's adapter for Error. Both keys are required
 * when reading, unknown keys are skipped, and writing always emits both.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ThreadsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ThreadsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("threads", "error")

  /**
   * The parameterized type keeps the element type available at runtime so Moshi can pick the
   * element adapter, which a raw List class could not do.
   */
  private val listOfThreadAdapter: JsonAdapter<List<Thread>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Thread::class.java), emptySet(),
      "threads")

  private val errorAdapter: JsonAdapter<Error> = moshi.adapter(Error::class.java, emptySet(),
      "error")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ThreadsResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ThreadsResponse {
    var threads: List<Thread>? = null
    var error: Error? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> threads = listOfThreadAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("threads", "threads", reader)
        // A JSON null here is rejected, so a payload decodes only if it carries a non-null error
        // object.
        1 -> error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ThreadsResponse(
        threads = threads ?: throw Util.missingProperty("threads", "threads", reader),
        error = error ?: throw Util.missingProperty("error", "error", reader)
    )
  }

  /**
   * Only non-null values are accepted, and nullSafe() is needed to write JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ThreadsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("threads")
    listOfThreadAdapter.toJson(writer, value_.threads)
    writer.name("error")
    errorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}

package pl.evtario.mkarta.api.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.util.UUID

class UUIDAdapter : JsonAdapter<UUID>() {

  /**
   * Malformed input throws IllegalArgumentException. A JSON null, or the empty string written for
   * null, reads as null.
   */
  override fun fromJson(reader: JsonReader): UUID? =
    if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextString().takeIf { it.isNotEmpty() }?.let(UUID::fromString)

  override fun toJson(writer: JsonWriter, value: UUID?) {
    writer.value(value?.toString() ?: "")
  }

}

package pl.evtario.mkarta.api.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.util.UUID

class UUIDAdapter : JsonAdapter<UUID>() {

  /**
   * Malformed input, including an empty string, throws IllegalArgumentException.
   */
  override fun fromJson(reader: JsonReader): UUID = UUID.fromString(reader.nextString())

  override fun toJson(writer: JsonWriter, value: UUID?) {
    writer.value(value?.toString() ?: "")
  }

}

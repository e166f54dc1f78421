/*
 * Converts Thread objects to and from JSON objects with the keys id, name, read and date. Each
 * value goes through an adapter from the shared Moshi instance. Reading gathers the four fields in
 * any order into nullable locals, skips unknown keys, and builds the Thread only after the closing
 * brace. Writing emits all four keys in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class ThreadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Thread>() {
  /**
   * selectName returns the index of the matched key (0 for id up to 3 for date) or -1 for any
   * other key, so the when branches in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "read", "date")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "read")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "date")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Thread").append(')')
  }

  override fun fromJson(reader: JsonReader): Thread {
    var id: String? = null
    var name: String? = null
    var read: Boolean? = null
    var date: Date? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with a JSON null fails here at once, while a key that is absent
        // fails only when the Thread is built below.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
            reader)
        3 -> date = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the later value wins because the local is overwritten.
    return Thread(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        read = read ?: throw Util.missingProperty("read", "read", reader),
        date = date ?: throw Util.missingProperty("date", "date", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Thread?) {
    if (value_ == null) {
      // Only non-null values are accepted, and the message points to nullSafe() for writing JSON
      // null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("read")
    booleanAdapter.toJson(writer, value_.read)
    writer.name("date")
    dateAdapter.toJson(writer, value_.date)
    writer.endObject()
  }
}

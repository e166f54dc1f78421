/*
 * Converts Message to and from a six-key JSON object. fromJson walks the object once, storing each
 * recognized value in a nullable local and skipping anything else. After endObject, every local
 * except readDate must be non-null, or Util.missingProperty raises an error naming the key. toJson
 * writes all six keys in the same order as the options. All three string fields share one adapter,
 * and dates come from whatever Date adapter the given Moshi instance provides.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

internal class MessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Message>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "text", "sendDate", "readDate", "name", "isFromUser")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Moshi has no built-in Date adapter, so the Moshi passed in must supply one, or this lookup
   * fails during construction.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "sendDate")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "readDate")

  /**
   * This is a primitive boolean lookup; a missing key is still caught because the local isFromUser
   * starts as a boxed null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isFromUser")

  /**
   * 29 is 21 for "GeneratedJsonAdapter(" plus 7 for "Message" plus 1 for ")".
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Message").append(')') }

  override fun fromJson(reader: JsonReader): Message {
    var id: String? = null
    var text: String? = null
    var sendDate: Date? = null
    var readDate: Date? = null
    var name: String? = null
    var isFromUser: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with a JSON null value fails at once via unexpectedNull, while a
        // missing key fails only after endObject.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        2 -> sendDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sendDate",
            "sendDate", reader)
        // JSON null and an absent key cannot be told apart here, because both leave readDate null.
        3 -> readDate = nullableDateAdapter.fromJson(reader)
        4 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        5 -> isFromUser = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFromUser",
            "isFromUser", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Message(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        text = text ?: throw Util.missingProperty("text", "text", reader),
        sendDate = sendDate ?: throw Util.missingProperty("sendDate", "sendDate", reader),
        readDate = readDate,
        name = name ?: throw Util.missingProperty("name", "name", reader),
        isFromUser = isFromUser ?: throw Util.missingProperty("isFromUser", "isFromUser", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: Message?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("sendDate")
    dateAdapter.toJson(writer, value_.sendDate)
    writer.name("readDate")
    nullableDateAdapter.toJson(writer, value_.readDate)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("isFromUser")
    booleanAdapter.toJson(writer, value_.isFromUser)
    writer.endObject()
  }
}

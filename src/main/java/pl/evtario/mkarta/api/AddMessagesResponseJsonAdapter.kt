/*
 * Converts AddMessagesResponse to and from JSON with Moshi. Keys are matched through a prebuilt
 * options table, and each value goes to a per-type adapter created once from the Moshi instance.
 * fromJson collects fields into nullable locals in any key order and skips unknown keys. It builds
 * the object only after the closing brace, so all three fields are required and must be non-null.
 * toJson writes them in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AddMessagesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AddMessagesResponse>() {
  /**
   * Index order here must match the when branches in fromJson: 0 is threadId, 1 is messages and 2
   * is error.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("threadId", "messages", "error")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "threadId")

  /**
   * The list type is passed as a parameterized List<Message>, so Moshi resolves a Message adapter
   * for the elements.
   */
  private val listOfMessageAdapter: JsonAdapter<List<Message>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Message::class.java), emptySet(),
      "messages")

  private val errorAdapter: JsonAdapter<Error> = moshi.adapter(Error::class.java, emptySet(),
      "error")

  /**
   * Capacity 41 is the exact length of the built text: 21 characters for the prefix, plus 19 for
   * the class name, plus 1 for the paren.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("AddMessagesResponse").append(')') 
      }

  override fun fromJson(reader: JsonReader): AddMessagesResponse {
    var threadId: String? = null
    var messages: List<Message>? = null
    var error: Error? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a key not in options, so input such as {"extra":1} reaches the
      // skip branch.
      when (reader.selectName(options)) {
        0 -> {
          threadId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("threadId",
              "threadId", reader)
        }
        1 -> {
          messages = listOfMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages",
              "messages", reader)
        }
        2 -> {
          error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the input leaves its local null, which throws missingProperty instead of
    // building a partial object.
    return AddMessagesResponse(
        threadId = threadId ?: throw Util.missingProperty("threadId", "threadId", reader),
        messages = messages ?: throw Util.missingProperty("messages", "messages", reader),
        error = error ?: throw Util.missingProperty("error", "error", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AddMessagesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("threadId")
    stringAdapter.toJson(writer, value_.threadId)
    writer.name("messages")
    listOfMessageAdapter.toJson(writer, value_.messages)
    writer.name("error")
    errorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}

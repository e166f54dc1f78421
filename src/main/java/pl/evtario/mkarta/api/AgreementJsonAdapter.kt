/*
 * Reads and writes Agreement JSON with Moshi. Keys are matched through an options table, and each
 * value goes to a boolean, string or nullable-string adapter. fromJson gathers the six fields into
 * nullable locals in any key order and skips unknown keys. It then builds the Agreement, throwing
 * when a required field is missing or null. link is the only optional field, so an absent key and
 * an explicit null both leave it null. toJson writes the keys in declaration order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AgreementJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Agreement>() {
  /**
   * Positions 0 to 5 are the branch numbers used in fromJson's when, so reordering these names
   * means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("check", "description", "name",
      "id", "link", "mandatory")

  /**
   * check and mandatory share this adapter, and description, name and id share stringAdapter
   * below.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "check")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "description")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "link")

  /**
   * Capacity 31 is the exact length of the text: 21 characters for the prefix, plus 9 for the
   * class name, plus 1 for the paren.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Agreement").append(')') 
      }

  override fun fromJson(reader: JsonReader): Agreement {
    var check: Boolean? = null
    var description: String? = null
    var name: String? = null
    var id: String? = null
    var link: String? = null
    var mandatory: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          check = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("check", "check",
              reader)
        }
        1 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
        }
        2 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        3 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        4 -> {
          // There is no null check here, so a JSON null and a missing key give the same result.
          link = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          mandatory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mandatory",
              "mandatory", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"check":true,"id":"a"} has no description, so missingProperty throws at
    // description before the object exists.
    return Agreement(
        check = check ?: throw Util.missingProperty("check", "check", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        link = link,
        mandatory = mandatory ?: throw Util.missingProperty("mandatory", "mandatory", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Agreement?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("check")
    booleanAdapter.toJson(writer, value_.check)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("link")
    nullableStringAdapter.toJson(writer, value_.link)
    writer.name("mandatory")
    booleanAdapter.toJson(writer, value_.mandatory)
    writer.endObject()
  }
}

/*
 * Reads and writes Citizen as a JSON object with Moshi. fromJson walks the keys once, maps each
 * option index to a field, skips unknown keys and checks the required fields after the object
 * ends. toJson writes all four keys in declaration order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CitizenJsonAdapter(moshi: Moshi) : JsonAdapter<Citizen>() {
  private val options: JsonReader.Options = JsonReader.Options.of("family", "name", "peselShort",
      "surname")

  /**
   * family accepts any JSON value, which Moshi's Object adapter turns into maps, lists, strings,
   * numbers, booleans or null.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "family")

  /**
   * One string adapter serves name, peselShort and surname.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Citizen").append(')') }

  override fun fromJson(reader: JsonReader): Citizen {
    var family: Any? = null
    var name: String? = null
    var peselShort: String? = null
    var surname: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Unlike the other keys, family has no null check, so a missing family and a JSON null
        // both leave it null and cannot be told apart later.
        0 -> family = nullableAnyAdapter.fromJson(reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> peselShort = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("peselShort",
            "peselShort", reader)
        3 -> surname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("surname",
            "surname", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing-property checks run only here, so {"name":"A","surname":"B"} reads every key and
    // then fails because peselShort is absent.
    return Citizen(
        family = family,
        name = name ?: throw Util.missingProperty("name", "name", reader),
        peselShort = peselShort ?: throw Util.missingProperty("peselShort", "peselShort", reader),
        surname = surname ?: throw Util.missingProperty("surname", "surname", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Citizen?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("family")
    nullableAnyAdapter.toJson(writer, value_.family)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("peselShort")
    stringAdapter.toJson(writer, value_.peselShort)
    writer.name("surname")
    stringAdapter.toJson(writer, value_.surname)
    writer.endObject()
  }
}

/*
 * Converts PushRequest objects to and from JSON objects with upper-case keys, using Moshi's reader
 * and writer. Reading stores each recognised field in a local and skips unknown keys. A bit mask
 * records which of SYSTEM, VERSION and PHONE were present. The mask then decides whether the
 * constructor is called directly or Kotlin's synthetic defaults constructor is called through
 * cached reflection. Writing always emits all six keys in a fixed order.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PushRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PushRequest>() {
  /**
   * The index order here must match the selectName branches below: IDENT is 0 and PHONE is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("IDENT", "ACTION", "CARDUID",
      "SYSTEM", "VERSION", "PHONE")

  /**
   * IDENT, SYSTEM, VERSION and PHONE all use this adapter; when it yields null, the callers raise
   * unexpectedNull.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "IDENT")

  private val pushActionAdapter: JsonAdapter<PushAction> = moshi.adapter(PushAction::class.java,
      emptySet(), "ACTION")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "CARDUID")

  /**
   * Caches the defaults constructor; volatile so other threads see it once it is set, and a race
   * only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PushRequest>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PushRequest").append(')') }

  override fun fromJson(reader: JsonReader): PushRequest {
    // A set bit means the constructor parameter at that position takes its default; reading
    // SYSTEM, VERSION or PHONE clears bit 3, 4 or 5.
    var mask = 0xffffffff.toInt()
    var IDENT: String? = null
    var ACTION: PushAction? = null
    var CARDUID: String? = null
    var SYSTEM: String? = null
    var VERSION: String? = null
    var PHONE: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null IDENT fails here, while a missing IDENT fails later as a missing
          // property.
          IDENT = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("IDENT",
              "IDENT", reader)
        }
        1 -> {
          ACTION = pushActionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ACTION",
              "ACTION", reader)
        }
        2 -> {
          // A null or missing CARDUID both leave it null.
          CARDUID = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          SYSTEM = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("SYSTEM", "SYSTEM",
              reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          VERSION = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("VERSION",
              "VERSION", reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          PHONE = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("PHONE", "PHONE",
              reader)
          mask = mask and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffc7 is all ones with bits 3 to 5 cleared, so it matches only when all three defaulted
    // fields were read, and the !! below cannot throw. For example, SYSTEM and PHONE without
    // VERSION give 0xffffffd7, which takes the reflective path with bit 4 still set.
    if (mask == 0xffffffc7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PushRequest(
          IDENT = IDENT ?: throw Util.missingProperty("IDENT", "IDENT", reader),
          ACTION = ACTION ?: throw Util.missingProperty("ACTION", "ACTION", reader),
          CARDUID = CARDUID,
          SYSTEM = SYSTEM!!,
          VERSION = VERSION!!,
          PHONE = PHONE!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (which includes a mask and a
      // DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST")
      val localConstructorRef = this.constructorRef ?:
          PushRequest::class.java.getDeclaredConstructor(String::class.java, PushAction::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Missing defaulted fields are passed as null and the mask makes the constructor use their
      // defaults, but IDENT and ACTION must still be present.
      return localConstructorRef.newInstance(IDENT ?:
          throw Util.missingProperty("IDENT", "IDENT", reader), ACTION ?:
          throw Util.missingProperty("ACTION", "ACTION", reader), CARDUID,
          SYSTEM,
          VERSION,
          PHONE,
          mask,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: PushRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("IDENT")
    stringAdapter.toJson(writer, value_.IDENT)
    writer.name("ACTION")
    pushActionAdapter.toJson(writer, value_.ACTION)
    writer.name("CARDUID")
    nullableStringAdapter.toJson(writer, value_.CARDUID)
    writer.name("SYSTEM")
    stringAdapter.toJson(writer, value_.SYSTEM)
    writer.name("VERSION")
    stringAdapter.toJson(writer, value_.VERSION)
    writer.name("PHONE")
    stringAdapter.toJson(writer, value_.PHONE)
    writer.endObject()
  }
}

/*
 * Converts UserUpdateRequest objects to and from JSON objects with six named fields. fromJson
 * matches each name to an index through options and keeps the values in locals. It records in
 * mask0 whether preferredContact arrived, and that mask picks either a direct constructor call or
 * a reflective call to the defaults constructor, which is cached in constructorRef. toJson writes
 * all six fields in a fixed order. An explicit JSON null or a missing required field throws.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserUpdateRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserUpdateRequest>() {
  /**
   * The order of these names fixes the index selectName returns, so reordering them means changing
   * the when branches in fromJson too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cardUID", "agreements",
      "email", "login", "msisdn", "preferredContact")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cardUID")

  private val listOfAgreementAdapter: JsonAdapter<List<Agreement>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Agreement::class.java), emptySet(),
      "agreements")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "preferredContact")

  @Volatile
  private var constructorRef: Constructor<UserUpdateRequest>? = null

  /**
   * Capacity 39 matches the output exactly: 21 characters of prefix, 17 of class name and 1
   * closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("UserUpdateRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): UserUpdateRequest {
    var cardUID: String? = null
    var agreements: List<Agreement>? = null
    var email: String? = null
    var login: String? = null
    var msisdn: String? = null
    var preferredContact: Int? = 0
    // All bits start set. Only bit 5 (preferredContact) is ever cleared, so the mask ends as
    // either -1 or 0xffffffdf.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          cardUID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardUID",
              "cardUID", reader)
        }
        1 -> {
          agreements = listOfAgreementAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "agreements", "agreements", reader)
        }
        2 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
              "email", reader)
        }
        3 -> {
          login = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("login",
              "login", reader)
        }
        4 -> {
          msisdn = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msisdn",
              "msisdn", reader)
        }
        5 -> {
          preferredContact = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "preferredContact", "preferredContact", reader)
          // 0xffffffdf is -1 with bit 5 (value 32) cleared, matching preferredContact's position
          // among the constructor parameters.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var localConstructor: Constructor<UserUpdateRequest>?
    if (mask0 == 0xffffffdf.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.
      return UserUpdateRequest(
        cardUID = cardUID ?: throw Util.missingProperty("cardUID", "cardUID", reader),
        agreements = agreements ?: throw Util.missingProperty("agreements", "agreements", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader),
        login = login ?: throw Util.missingProperty("login", "login", reader),
        msisdn = msisdn ?: throw Util.missingProperty("msisdn", "msisdn", reader),
        preferredContact = preferredContact!!
      )
    } else {
      // This branch runs only when preferredContact was absent, so the constructor must apply its
      // declared default.
      localConstructor = this.constructorRef
      if (localConstructor == null) {
        // This class declares 6 properties
        localConstructor = UserUpdateRequest::class.java.getDeclaredConstructor(String::class.java,
            List::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        // The lookup runs once and later calls reuse it; @Volatile lets other threads see the
        // stored reference.
        this.constructorRef = localConstructor
      }
      // The eight slots hold the six properties, then the int mask, then the marker argument,
      // which stays null.
      val arguments = arrayOfNulls<Any>(8)
      // Arguments cached in vals declared as not-null
      arguments[0] = cardUID ?: throw Util.missingProperty("cardUID", "cardUID", reader)
      arguments[1] = agreements ?: throw Util.missingProperty("agreements", "agreements", reader)
      arguments[2] = email ?: throw Util.missingProperty("email", "email", reader)
      arguments[3] = login ?: throw Util.missingProperty("login", "login", reader)
      arguments[4] = msisdn ?: throw Util.missingProperty("msisdn", "msisdn", reader)
      // Bit 5 is still set here, so the constructor ignores this 0 and uses the declared default
      // for preferredContact.
      arguments[5] = preferredContact
      arguments[6] = mask0
      arguments[7] = null
      return localConstructor!!.newInstance(*arguments)
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserUpdateRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cardUID")
    stringAdapter.toJson(writer, value_.cardUID)
    writer.name("agreements")
    listOfAgreementAdapter.toJson(writer, value_.agreements)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("login")
    stringAdapter.toJson(writer, value_.login)
    writer.name("msisdn")
    stringAdapter.toJson(writer, value_.msisdn)
    writer.name("preferredContact")
    intAdapter.toJson(writer, value_.preferredContact)
    writer.endObject()
  }
}

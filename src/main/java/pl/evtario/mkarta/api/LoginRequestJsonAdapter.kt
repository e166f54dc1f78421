/*
 * Converts LoginRequest to and from a JSON object with the keys cardUser and cardUserPassword,
 * both of which are mandatory strings. A single String delegate from Moshi handles both values.
 * fromJson collects them by their index in options and builds the request only after the object
 * closes.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginRequest>() {
    /**
     * Index 0 is cardUser and index 1 is cardUserPassword, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cardUser", "cardUserPassword")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "cardUser")

    /**
     * Capacity 34 is 21 prefix characters, 12 for the type name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LoginRequest").append(')')
    }

    /**
     * A JSON null for either key throws immediately, an absent key throws after endObject, and
     * unknown keys are skipped. So {"cardUser":"u","x":0} fails only because the password is
     * missing.
     */
    override fun fromJson(reader: JsonReader): LoginRequest {
        var cardUser: String? = null
        var cardUserPassword: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    cardUser = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("cardUser", "cardUser", reader)
                }
                1 -> {
                    cardUserPassword = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("cardUserPassword", "cardUserPassword", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LoginRequest(
            cardUser = cardUser ?: throw Util.missingProperty("cardUser", "cardUser", reader),
            cardUserPassword = cardUserPassword ?: throw Util.missingProperty("cardUserPassword",
                "cardUserPassword", reader)
        )
    }

    /**
     * Writes cardUser before cardUserPassword. A null request throws rather than producing JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cardUser")
        stringAdapter.toJson(writer, value_.cardUser)
        writer.name("cardUserPassword")
        stringAdapter.toJson(writer, value_.cardUserPassword)
        writer.endObject()
    }
}

/*
 * Converts ResetPasswordRequest to and from a JSON object with the names cardUser and
 * preferredContact. fromJson requires cardUser and records in a bit mask whether preferredContact
 * appeared. If it appeared, the primary constructor is called. Otherwise a synthetic constructor
 * is found by reflection, kept in constructorRef, and applies the class's default of 2. toJson
 * always writes both names.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResetPasswordRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetPasswordRequest>() {
    /**
     * Index 0 is cardUser and index 1 is preferredContact, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cardUser",
        "preferredContact")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "cardUser")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "preferredContact")

    @Volatile
    private var constructorRef: Constructor<ResetPasswordRequest>? = null

    /**
     * 42 is the exact length of GeneratedJsonAdapter(ResetPasswordRequest).
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ResetPasswordRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): ResetPasswordRequest {
        var cardUser: String? = null
        var preferredContact: Int? = 0
        // Bit 1 (0x2) stands for preferredContact, the second constructor parameter; all bits
        // start set, which asks for the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    cardUser = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("cardUser", "cardUser", reader)
                }
                1 -> {
                    preferredContact = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("preferredContact", "preferredContact",
                                reader)

                    // Mark preferredContact as present so its default value is not applied.
                    mask0 = mask0 and 0xfffffffd.toInt()

                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: a body with cardUser and preferredContact 1 clears bit 1, giving 0xfffffffd,
        // and builds the object directly with 1; a body with only cardUser leaves -1 and uses the
        // synthetic constructor.
        if (mask0 == 0xfffffffd.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ResetPasswordRequest(
                cardUser = cardUser ?: throw Util.missingProperty("cardUser", "cardUser",
                    reader),
                preferredContact = preferredContact as Int
            )
        } else {
            // The parameter list must match the synthetic constructor Kotlin generates for the
            // data class: cardUser, preferredContact, the mask Int and the marker. Otherwise
            // getDeclaredConstructor throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val constructor = constructorRef
                    ?: ResetPasswordRequest::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The placeholder 0 for preferredContact is replaced by 2 because bit 1 of mask0 is
            // still set; the trailing null fills the marker parameter.
            return constructor.newInstance(
                cardUser ?: throw Util.missingProperty("cardUser", "cardUser", reader),
                preferredContact,
                mask0,
                null
            )
        }
    }

    /**
     * A defaulted preferredContact is written like any other value, so the output always contains
     * both names.
     */
    override fun toJson(writer: JsonWriter, value_: ResetPasswordRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cardUser")
        stringAdapter.toJson(writer, value_.cardUser)
        writer.name("preferredContact")
        intAdapter.toJson(writer, value_.preferredContact)
        writer.endObject()
    }
}

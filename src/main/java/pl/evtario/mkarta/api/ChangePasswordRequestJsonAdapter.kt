/*
 * Converts ChangePasswordRequest to and from JSON, keeping the Kotlin default for preferredContact
 * when that key is absent from the input. fromJson reads keys in any order into locals and uses an
 * int mask to track whether the defaulted parameter is still unset. When it was supplied, fromJson
 * calls the normal constructor; otherwise it calls Kotlin's synthetic defaults constructor, looked
 * up by reflection once and cached in constructorRef. cardUID may be absent or null, while
 * newCardUserPassword is required and non-null. toJson always writes all three keys.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChangePasswordRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChangePasswordRequest>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("cardUID", "newCardUserPassword", "preferredContact")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "cardUID")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "newCardUserPassword")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "preferredContact")

    override fun fromJson(reader: JsonReader): ChangePasswordRequest {
        var cardUID: String? = null
        var newCardUserPassword: String? = null
        var preferredContact: Int = 0
        // Every bit set means every parameter would take its default; bit 2 (0x04) stands for
        // preferredContact, the third constructor parameter and the only one with a default.
        var mask = 0xffffffff.toInt()

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> cardUID = nullableStringAdapter.fromJson(reader)
                1 -> newCardUserPassword = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("newCardUserPassword", "newCardUserPassword", reader)
                2 -> {
                    preferredContact = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("preferredContact", "preferredContact", reader)
                    // Clearing bit 2 records that preferredContact came from JSON, so its default
                    // must not be applied.
                    mask = mask and 0x04.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return when (mask) {
            // 0xfffffffb is all ones with only bit 2 cleared, meaning preferredContact was read,
            // so no default is needed.
            0xfffffffb.toInt() -> ChangePasswordRequest(
                cardUID = cardUID,
                newCardUserPassword = newCardUserPassword
                    ?: throw Util.missingProperty("newCardUserPassword", "newCardUserPassword", reader),
                preferredContact = preferredContact,
            )
            else -> {
                // The synthetic constructor takes the three parameters, then the mask and a
                // marker; Kotlin substitutes 2 for preferredContact where bit 2 is set, ignoring
                // the placeholder 0 passed here.
                val constructor: Constructor<ChangePasswordRequest> =
                    this.constructorRef
                        ?: ChangePasswordRequest::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                        ).also {
                            this.constructorRef = it
                        }
                return constructor.newInstance(
                    cardUID,
                    newCardUserPassword
                        ?: throw Util.missingProperty("newCardUserPassword", "newCardUserPassword", reader),
                    preferredContact,
                    mask,
                    null
                )
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: ChangePasswordRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cardUID")
        nullableStringAdapter.toJson(writer, value_.cardUID)
        writer.name("newCardUserPassword")
        stringAdapter.toJson(writer, value_.newCardUserPassword)
        writer.name("preferredContact")
        intAdapter.toJson(writer, value_.preferredContact)
        writer.endObject()
    }

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("ChangePasswordRequest").append(')')
    }

    /**
     * Filled lazily by fromJson on its first defaults path; volatile makes the stored constructor
     * visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<ChangePasswordRequest>? = null
}

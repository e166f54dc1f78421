/*
 * Converts RegisterRequest objects to and from JSON objects with ten named properties, using
 * shared Moshi adapters for the Agreement list, the strings and the Int. fromJson accepts names in
 * any order and matches them by index against the options table. It also tracks in a bit mask
 * whether preferredContact appeared. When preferredContact appeared, the primary constructor is
 * called directly. Otherwise a synthetic constructor is found by reflection, kept in
 * constructorRef, and given the mask so the class fills in its own default. toJson writes all ten
 * properties in a fixed order and rejects a null value.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterRequest>() {
    /**
     * The position of each name here is the index selectName returns, and the when branches in
     * fromJson depend on it; reordering this list without changing those branches would put values
     * into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("agreements", "birthdate",
        "email", "login", "msisdn", "preferredContact", "name", "password", "pesel", "surname")

    /**
     * The List<Agreement> type is built explicitly because the type argument is erased at runtime
     * and a plain List class would lose it.
     */
    private val listOfAgreementAdapter: JsonAdapter<List<Agreement>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Agreement::class.java),
            emptySet(), "agreements")

    /**
     * This one String adapter serves all eight string properties, although it is created with the
     * birthdate name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "birthdate")

    /**
     * Int::class.javaPrimitiveType gives the primitive int class, so this adapter reads and writes
     * plain JSON numbers for the Int property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "preferredContact")

    @Volatile
    private var constructorRef: Constructor<RegisterRequest>? = null

    /**
     * 37 is the exact length of GeneratedJsonAdapter(RegisterRequest): 21 plus 15 plus 1
     * characters.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("RegisterRequest").append(')')
    }

    /**
     * A property given as JSON null fails at once through unexpectedNull. Any property other than
     * preferredContact that never appears fails through missingProperty after the object is
     * closed.
     */
    override fun fromJson(reader: JsonReader): RegisterRequest {
        var agreements: List<Agreement>? = null
        var birthdate: String? = null
        var email: String? = null
        var login: String? = null
        var msisdn: String? = null
        // 0 is only a placeholder; when the name is absent, the mask tells the synthetic
        // constructor to replace it with the class's default.
        var preferredContact: Int? = 0
        var name: String? = null
        var password: String? = null
        var pesel: String? = null
        var surname: String? = null
        // Bit n set means the default of constructor parameter n should be used; preferredContact
        // is parameter 5, so it owns bit 5 (0x20).
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched name in options, or -1 when the name is
            // not in it.
            when (reader.selectName(options)) {
                0 -> {
                    agreements = listOfAgreementAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("agreements", "agreements", reader)
                }
                1 -> {
                    birthdate = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("birthdate", "birthdate", reader)
                }
                2 -> {
                    email = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("email", "email", reader)
                }
                3 -> {
                    login = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("login", "login", reader)
                }
                4 -> {
                    msisdn = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("msisdn", "msisdn", reader)
                }
                5 -> {
                    preferredContact = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("preferredContact", "preferredContact",
                                reader)

                    // Mark preferredContact as present so its default value is not applied.
                    mask0 = mask0 and 0xffffffdf.toInt()

                }
                6 -> {
                    name = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("name", "name", reader)
                }
                7 -> {
                    password = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("password", "password", reader)
                }
                8 -> {
                    pesel = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("pesel", "pesel", reader)
                }
                9 -> {
                    surname = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("surname", "surname", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array, so
                    // the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: if preferredContact was read, -1 AND 0xffffffdf leaves exactly 0xffffffdf, so
        // the primary constructor gets the parsed value; if it was absent, mask0 is still -1 and
        // the reflective branch runs.
        if (mask0 == 0xffffffdf.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return RegisterRequest(
                agreements = agreements ?: throw Util.missingProperty("agreements", "agreements", reader),
                birthdate = birthdate ?: throw Util.missingProperty("birthdate", "birthdate", reader),
                email = email ?: throw Util.missingProperty("email", "email", reader),
                login = login ?: throw Util.missingProperty("login", "login", reader),
                msisdn = msisdn ?: throw Util.missingProperty("msisdn", "msisdn", reader),
                preferredContact = preferredContact as Int,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader),
                pesel = pesel ?: throw Util.missingProperty("pesel", "pesel", reader),
                surname = surname ?: throw Util.missingProperty("surname", "surname", reader)
            )
        } else {
            // The volatile field is read once so that the null check and the later use see the
            // same value.
            // The synthetic constructor takes the ten declared parameters, then one Int mask, then
            // a marker. With at most 32 parameters, a single mask Int is enough.
            @Suppress("UNCHECKED_CAST")
            val constructor = constructorRef
                    ?: RegisterRequest::class.java.getDeclaredConstructor(
                List::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Arguments follow the declared parameter order, then the mask, then null for the
            // marker parameter; the missing-property checks are repeated here so an absent
            // required field fails on both paths.
            return constructor.newInstance(
                agreements ?: throw Util.missingProperty("agreements", "agreements", reader),
                birthdate ?: throw Util.missingProperty("birthdate", "birthdate", reader),
                email ?: throw Util.missingProperty("email", "email", reader),
                login ?: throw Util.missingProperty("login", "login", reader),
                msisdn ?: throw Util.missingProperty("msisdn", "msisdn", reader),
                preferredContact,
                name ?: throw Util.missingProperty("name", "name", reader),
                password ?: throw Util.missingProperty("password", "password", reader),
                pesel ?: throw Util.missingProperty("pesel", "pesel", reader),
                surname ?: throw Util.missingProperty("surname", "surname", reader),
                mask0,
                null
            )
        }
    }

    /**
     * The output always holds all ten names, whatever their values. Callers that must write a null
     * request have to wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: RegisterRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("agreements")
        listOfAgreementAdapter.toJson(writer, value_.agreements)
        writer.name("birthdate")
        stringAdapter.toJson(writer, value_.birthdate)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("login")
        stringAdapter.toJson(writer, value_.login)
        writer.name("msisdn")
        stringAdapter.toJson(writer, value_.msisdn)
        writer.name("preferredContact")
        intAdapter.toJson(writer, value_.preferredContact)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("pesel")
        stringAdapter.toJson(writer, value_.pesel)
        writer.name("surname")
        stringAdapter.toJson(writer, value_.surname)
        writer.endObject()
    }
}

/*
 * Converts GetCitizenResponse objects to and from JSON objects with Moshi. The constructor fetches
 * one delegate adapter per value type from the given Moshi instance, and both fromJson and toJson
 * route each of the twelve keys through those delegates. Reading stores each key in a local
 * nullable variable, chosen by the key's index in options. The response is built only after the
 * whole object has been consumed, so key order in the input does not matter. Writing emits the
 * keys in the same fixed order as options.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetCitizenResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetCitizenResponse>() {
    /**
     * A key's position here is the number fromJson matches on: name is 0 and error is 11, so
     * inserting or reordering a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "surname", "pesel", "birthDate",
        "msisdn", "email", "login", "preferredContact", "agreements", "declaration_Button",
        "declaration_Link", "error")

    /**
     * Handles the six non-null String properties, even though it is requested under the name
     * "name".
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * Same String type as stringAdapter. It is used for email, declaration_Button and
     * declaration_Link, whose null results are stored as they are rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "email")

    /**
     * A JSON null for preferredContact comes back as null here, which fromJson then turns into an
     * error.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "preferredContact")

    /**
     * Builds the type List<Agreement> at runtime so Moshi can choose an element adapter for
     * Agreement.
     */
    private val listOfAgreementAdapter: JsonAdapter<List<Agreement>> = moshi.adapter(Types.newParameterizedType(List::class.java, Agreement::class.java), emptySet(),
        "agreements")

    /**
     * error is treated as required: a null or absent value makes fromJson throw.
     */
    private val errorAdapter: JsonAdapter<Error> = moshi.adapter(Error::class.java, emptySet(),
        "error")

    /**
     * Capacity 40 is the exact length of the result: 21 characters for the prefix, 18 for the type
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("GetCitizenResponse").append(')')
    }

    /**
     * Each local stays null until its key is read, and a key that appears twice keeps its later
     * value. Required keys can fail in two ways: an explicit JSON null throws at once through
     * unexpectedNull, while a key that never appears throws after endObject through
     * missingProperty.
     */
    override fun fromJson(reader: JsonReader): GetCitizenResponse {
        var name: String? = null
        var surname: String? = null
        var pesel: String? = null
        var birthDate: String? = null
        var msisdn: String? = null
        var email: String? = null
        var login: String? = null
        var preferredContact: Int? = null
        var agreements: List<Agreement>? = null
        var declaration_Button: String? = null
        var declaration_Link: String? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the key is not one of the
            // twelve.
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                    reader)
                }
                1 -> {
                    surname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("surname",
                    "surname", reader)
                }
                2 -> {
                    pesel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pesel",
                    "pesel", reader)
                }
                3 -> {
                    birthDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("birthDate"
                            , "birthDate", reader)
                }
                4 -> {
                    msisdn = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msisdn",
                    "msisdn", reader)
                }
                5 -> {
                    // email may be absent or null, and either way it stays null in the result.
                    email = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    login = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("login", "login"
                    , reader)
                }
                7 -> {
                    preferredContact = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preferredContact"
                            , "preferredContact", reader)
                }
                8 -> {
                    agreements = listOfAgreementAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("agreements", "agreements", reader)
                }
                9 -> {
                    declaration_Button = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    declaration_Link = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    error = errorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error",
                        reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName alone would leave the value unread for the
                    // next hasNext. For example, the "extra" entry in {"name":"A","extra":[1,2]}
                    // is dropped together with its whole array.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the result is built, so the reader is left positioned after
        // it for the caller.
        reader.endObject()
        // Missing required keys are checked in constructor argument order, so the first missing
        // key in this list is the one reported.
        return GetCitizenResponse(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            surname = surname ?: throw Util.missingProperty("surname", "surname", reader),
            pesel = pesel ?: throw Util.missingProperty("pesel", "pesel", reader),
            birthDate = birthDate ?: throw Util.missingProperty("birthDate", "birthDate",
                reader),
            msisdn = msisdn ?: throw Util.missingProperty("msisdn", "msisdn", reader),
            email = email,
            login = login ?: throw Util.missingProperty("login", "login", reader),
            preferredContact = preferredContact ?: throw
            Util.missingProperty("preferredContact", "preferredContact", reader),
            agreements = agreements ?: throw Util.missingProperty("agreements", "agreements",
                reader),
            declaration_Button = declaration_Button,
            declaration_Link = declaration_Link,
            error = error ?: throw Util.missingProperty("error", "error", reader)
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: GetCitizenResponse?
    ) {
        // A null value is rejected instead of being written as JSON null. Callers that need null
        // output wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including the nullable ones. Whether a null email or declaration
        // value actually appears in the output is left to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("surname")
        stringAdapter.toJson(writer, value_.surname)
        writer.name("pesel")
        stringAdapter.toJson(writer, value_.pesel)
        writer.name("birthDate")
        stringAdapter.toJson(writer, value_.birthDate)
        writer.name("msisdn")
        stringAdapter.toJson(writer, value_.msisdn)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("login")
        stringAdapter.toJson(writer, value_.login)
        writer.name("preferredContact")
        intAdapter.toJson(writer, value_.preferredContact)
        writer.name("agreements")
        listOfAgreementAdapter.toJson(writer, value_.agreements)
        writer.name("declaration_Button")
        nullableStringAdapter.toJson(writer, value_.declaration_Button)
        writer.name("declaration_Link")
        nullableStringAdapter.toJson(writer, value_.declaration_Link)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}

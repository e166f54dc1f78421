/*
 * Gathers stateless helpers for secure random values, UTF-8 conversion of text and bytes, and
 * Android Base64 without line breaks.
 */
package pl.calnovan

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.SecureRandom

object EncodeHelper {

    /**
     * Decimal text of a signed 64-bit value, so it may start with '-'.
     */
    fun getRandomString(): String = "" + SecureRandom().nextLong()

    /**
     * Creates a new SecureRandom on every call, and size must not be negative.
     */
    fun getRandomBytes(size: Int): ByteArray = SecureRandom().run {
        val bytes = ByteArray(size)
        nextBytes(bytes)
        return@run bytes
    }

    fun getRawBytes(text: String): ByteArray = try {
        text.toByteArray(charset("UTF-8"))
    } catch (e: UnsupportedEncodingException) {
        text.toByteArray()
    }

    fun getString(data: ByteArray): String = try {
        String(data, Charset.forName("UTF-8"))
    } catch (e: UnsupportedEncodingException) {
        String(data)
    }

    fun base64Decode(text: String): ByteArray {
        return Base64.decode(text, Base64.NO_WRAP)
    }

    fun base64Encode(data: ByteArray): String {
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

}

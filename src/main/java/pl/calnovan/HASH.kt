package pl.calnovan

import java.security.MessageDigest

object HASH {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}

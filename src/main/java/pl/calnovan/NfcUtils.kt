/*
 * Converts between byte arrays and uppercase hex text, two characters per byte with the high
 * nibble first, using extension functions in a companion object that share one alphabet.
 */
package pl.calnovan

class NfcUtils {

    companion object {

        private const val HEX_CHARS = "0123456789ABCDEF"

        private val HEX_CHARS_ARRAY = HEX_CHARS.toCharArray()

        /**
         * Input needs an even length and uppercase digits, e.g. "0A1F" gives bytes 0x0A and 0x1F.
         */
        fun String.hexStringToByteArray(): ByteArray {
            val result = ByteArray(length / 2)
            for(i in 0 until length step 2) {
                val firstIndex = HEX_CHARS.indexOf(this[i])
                val secondIndex = HEX_CHARS.indexOf(this[i + 1])
                val octet = firstIndex.shl(4).or(secondIndex)
                result[i shr 1] = octet.toByte()
            }
            return result
        }

        fun ByteArray.toHexString(): String {
            val result = StringBuffer()
            forEach {
                val octet = it.toInt()
                // Masking before the shift keeps negative bytes in range, so byte -1 gives indices
                // 15 and 15, which is "FF".
                val firstIndex = (octet and 0xF0).ushr(4)
                val secondIndex = octet and 0x0F
                result.append(HEX_CHARS_ARRAY[firstIndex])
                result.append(HEX_CHARS_ARRAY[secondIndex])
            }
            return result.toString()
        }
    }
}

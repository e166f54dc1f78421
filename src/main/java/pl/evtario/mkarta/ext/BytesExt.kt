/*
 * Renders bytes as uppercase hex text, two characters per byte, high nibble first.
 */
package pl.evtario.mkarta.ext

val hexArray = "0123456789ABCDEF".toCharArray()

fun ByteArray.bytesToHex(): String {
    val hexChars = CharArray(size * 2)
    for (j in indices) {
        // Masking turns byte -1 into 255, so it becomes "FF" rather than a negative index.
        val v: Int = this[j].toInt() and 0xFF
        hexChars[j * 2] = hexArray[v ushr 4]
        hexChars[j * 2 + 1] = hexArray[v and 0x0F]
    }
    return String(hexChars)
}

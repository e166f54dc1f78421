// Stand-in for pl.utkala.polishidentifiersutils (not served by any registry): written from this app's callers.
package pl.utkala.polishidentifiersutils

import java.util.Locale

/**
 * Checks a PESEL number: 11 digits, a matching check digit and a real birth date. The month
 * carries the century: +80 for 1800-1899, +0 for 1900-1999, +20 for 2000-2099, +40 for
 * 2100-2199, +60 for 2200-2299.
 */
class PeselUtil(pesel: String) {

    /** Birth date as yyyy-MM-dd, or an empty string when the PESEL is not valid. */
    val birthDate: String

    val isValid: Boolean

    init {
        val digits = if (pesel.length == 11 && pesel.all { it in '0'..'9' }) pesel.map { it - '0' } else null
        val date = digits?.let { decodeDate(it) }
        isValid = digits != null && date != null && checkDigit(digits) == digits[10]
        birthDate = if (isValid) date.orEmpty() else ""
    }

    private fun checkDigit(digits: List<Int>): Int {
        val sum = WEIGHTS.indices.sumOf { WEIGHTS[it] * digits[it] }
        return (10 - sum % 10) % 10
    }

    private fun decodeDate(digits: List<Int>): String? {
        val yearInCentury = digits[0] * 10 + digits[1]
        val codedMonth = digits[2] * 10 + digits[3]
        val day = digits[4] * 10 + digits[5]
        val century = when (codedMonth / 20) {
            4 -> 1800
            0 -> 1900
            1 -> 2000
            2 -> 2100
            3 -> 2200
            else -> return null
        }
        val month = codedMonth % 20
        val year = century + yearInCentury
        if (month !in 1..12 || day !in 1..daysInMonth(year, month)) return null
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day)
    }

    private fun daysInMonth(year: Int, month: Int): Int = when (month) {
        2 -> if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) 29 else 28
        4, 6, 9, 11 -> 30
        else -> 31
    }

    companion object {
        private val WEIGHTS = intArrayOf(1, 3, 7, 9, 1, 3, 7, 9, 1, 3)
    }
}

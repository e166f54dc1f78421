/*
 * Formats dates, percentages and distances into display strings through formatter instances shared
 * in a companion object, so callers need no instance.
 */
package pl.calnovan

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt

class FormatUtil {

    companion object {

        private val sdfLong = SimpleDateFormat("dd MMMM yyyy, H:mm")
        private val sdf = SimpleDateFormat("dd MMMM yyyy")
        private val sdfShort = SimpleDateFormat("dd.MM.yyyy")
        private val sdfHour = SimpleDateFormat("H:mm")
        /**
         * Quoting '%' appends the sign without multiplying by 100, so 12.5f gives "12.5%" and 7f
         * gives "7%".
         */
        private val percentFormat = DecimalFormat("0.##'%'")

        fun format(d: Date) = sdf.format(d)

        fun formatLong(d: Date) = sdfLong.format(d)

        fun formatHour(d: Date) = sdfHour.format(d)

        fun formatPercent(value: Float) = percentFormat.format(value)

        fun formatShort(d: Date) = sdfShort.format(d)

        /**
         * Under 1000 it rounds to whole meters, so 999.6f gives "1000m", while 1530f gives
         * "1.5km".
         */
        fun formatDistance(value: Float) = if (value < 1000) { // meters
            "${value.roundToInt()}m"
        } else {
            String.format("%.1fkm", value / 1000)
        }

    }

}

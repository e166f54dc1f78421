/*
 * Holds a list snapshot helper and HTML parsing that picks the API for the Android version.
 */
package pl.calnovan

import android.os.Build
import android.text.Html

fun <T> List<T>.copy(): List<T> {
    return this.toList()
}

/**
 * Null input yields an empty string.
 */
fun fromHtmlCompat(html: String?): CharSequence {
    return html?.run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    } ?: ""
}

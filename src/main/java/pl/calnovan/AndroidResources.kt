/*
 * Thin wrapper over an Android Resources instance that looks up strings, string arrays, pixel
 * dimensions and drawables by resource id.
 */
package pl.calnovan

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import pl.evtario.mkarta.R

class AndroidResources(private val resources: Resources) {

    /**
     * Read once during construction, so it keeps the string of the configuration in effect at that
     * moment.
     */
    val unknownError = getString(R.string.error_unknown)

    fun getString(id: Int) = resources.getString(id)!!

    fun getString(id: Int, vararg formatArgs: Any) = resources.getString(id, *formatArgs)!!

    fun getDimensionPixelSize(id: Int): Int = resources.getDimensionPixelSize(id)

    fun getStringArray(id: Int): Array<String> = resources.getStringArray(id)

    fun getDrawable(@DrawableRes id: Int): Drawable = resources.getDrawable(id)
}

@file:Suppress("DEPRECATION")

package pl.calnovan

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceHelper {

    /**
     * The default preferences file, which earlier versions of the app also wrote to.
     */
    fun defaultPrefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Stores a Boolean or a String at once (apply); null removes the key.
     */
    operator fun SharedPreferences.set(key: String, value: Any?) {
        val editor = edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type: ${value.javaClass.name}")
        }
        editor.apply()
    }

    /**
     * Reads a Boolean or a String, typed like [defaultValue], which is returned when the key is
     * absent.
     */
    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T): T =
        when (defaultValue) {
            is Boolean -> getBoolean(key, defaultValue)
            is String -> getString(key, defaultValue) ?: defaultValue
            else -> throw IllegalArgumentException("Unsupported preference type: ${T::class.java.name}")
        } as T
}

/*
 * Base for activities that show one layout, given at construction, and can dismiss the soft
 * keyboard.
 */
package pl.evtario.mkarta.ui.base

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity(val viewLayoutId: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set right after super.onCreate, so a subclass's onCreate can look up views once it has
        // called super.
        setContentView(viewLayoutId)
    }

    fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            // With nothing focused there is no window token, so the method returns without hiding
            // anything.
            val view = currentFocus ?: return
            hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

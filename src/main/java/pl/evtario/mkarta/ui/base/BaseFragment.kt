/*
 * Base for fragments that pass their layout id to Fragment's constructor, adding keyboard
 * dismissal and a required screen-name resource.
 */
package pl.evtario.mkarta.ui.base

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

abstract class BaseFragment(viewLayoutId: Int) : Fragment(viewLayoutId) {

    fun hideKeyboard() {
        // Does nothing while the fragment has no context, for example before it is attached.
        context?.let {
            (it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                val view = (context as Activity).currentFocus ?: return
                hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    abstract val screenNameResId: Int
}

/*
 * Base TextWatcher whose subclasses implement only textChanged; the other two callbacks do
 * nothing.
 */
package pl.evtario.mkarta.ui.account

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher that only reports the text after each change.
 */
abstract class EmptyTextWatcher : TextWatcher {

    abstract fun textChanged(text: String)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Passes the whole current text, not just the range that changed.
        textChanged(s.toString())
    }
}

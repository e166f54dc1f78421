package pl.calnovan

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Formats a card number while it is typed: digits only, at most 16, in groups of four separated
 * by one space, e.g. "1234 5678 9012 3456". The cursor goes to the end after each change.
 */
class CardInputMask(private val editText: EditText) {

    fun listen() {
        editText.addTextChangedListener(object : TextWatcher {
            private var formatting = false

            override fun afterTextChanged(s: Editable) {
                // Replacing the text calls this watcher again; that nested call leaves it alone.
                if (formatting) return
                val formatted = s.filter { it in '0'..'9' }
                    .take(MAX_DIGITS)
                    .chunked(GROUP_SIZE)
                    .joinToString(" ")
                if (formatted != s.toString()) {
                    formatting = true
                    s.replace(0, s.length, formatted)
                    formatting = false
                }
                editText.setSelection(editText.text.length)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    companion object {
        private const val MAX_DIGITS = 16
        private const val GROUP_SIZE = 4
    }
}

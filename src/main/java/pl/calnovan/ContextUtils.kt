/*
 * Extension helpers that show a short toast from text or a string resource, and that build and
 * immediately show an AlertDialog wired to caller callbacks. Its yes/no callback fires at most
 * once: true from the positive button, and false from the negative button or from any dismissal
 * that comes first. List taps go to choiceCallback separately.
 */
package pl.calnovan

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.toast(@StringRes resId: Int) {
    toast(getString(resId))
}

fun Activity.alertDialog(title: CharSequence? = null,
                         message: CharSequence? = null,
                         positiveBtnLabel: CharSequence? = null,
                         negativeBtnLabel: CharSequence? = null,
                         choices: Array<String>? = null,
                         viewResId: Int ? = null,
                         cancelOnTouchOutside: Boolean = false,
                         callback: ((Boolean) -> Unit) = {},
                         editTextCallback: ((String) -> Unit)? = null,
                         choiceCallback: ((Int) -> Unit)? = null): AlertDialog {

    // Shared guard: a button tap also dismisses the dialog, so without it the dismiss listener
    // would report a second result after the button's.
    var callbackCalled = false

    val builder = AlertDialog
        .Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setItems(choices) { dialog: DialogInterface, i: Int -> choiceCallback?.invoke(i) }
        .setPositiveButton(positiveBtnLabel) { dialog, which ->
            if (!callbackCalled) {
                callbackCalled = true
                callback.invoke(true)
            }
        }
        .setNegativeButton(negativeBtnLabel) { dialog, which ->
            if (!callbackCalled) {
                callbackCalled = true
                callback.invoke(false)
            }
        }
        .setOnDismissListener {
            if (!callbackCalled) {
                callbackCalled = true
                callback.invoke(false)
            }
        }

    if (viewResId != null) {
        builder.setView(viewResId)
    }


    return builder.create().apply {
        // Set on the created dialog itself; by default outside taps leave the dialog open.
        setCanceledOnTouchOutside(cancelOnTouchOutside)
        show()
    }
}

package pl.calnovan

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import pl.evtario.mkarta.R

fun Fragment.toast(resId: Int) = context?.toast(resId)

fun Fragment.toast(message: String) = context?.toast(message)

fun Fragment.showErrorDialog(message: String = getString(R.string.error_network)) {
    alertDialog(message = message, positiveBtnLabel = getString(R.string.ok))
}

/**
 * Show dialog with specified title / message / buttons.
 * User can dismiss dialog by touching anywhere outside the window, but for the sake of simplicity we just run the callback
 * in that case too.
 * Once dialog is dismissed callback is run (just once).
 * Dialog is automatically disposed when the fragment is destroyed.
 */
fun Fragment.alertDialog(
    title: CharSequence? = null,
    message: CharSequence? = null,
    positiveBtnLabel: CharSequence? = null,
    negativeBtnLabel: CharSequence? = null,
    choices: Array<String>? = null,
    @LayoutRes viewResId: Int? = null,
    cancelOnTouchOutside: Boolean = false,
    callback: (operationResult: Boolean) -> Unit = {}, // run when action has been selected. True if positive button was clicked
    editTextCallback: ((text: String) -> Unit)? = null,
    choiceCallback: ((which: Int) -> Unit)? = null
): AlertDialog? {
    // Without an attached context nothing is shown, null is returned and the callback never runs.
    val ctx = context ?: return null
    // Shared by the buttons and the dismiss listener. A button click also dismisses the dialog, so
    // without this flag a positive click would be followed by callback(false).
    var callbackCalled = false // never run callback more than once
    val builder = AlertDialog.Builder(ctx)
            .setTitle(title)
            .setMessage(message)
            .setItems(choices) { _, which -> choiceCallback?.invoke(which) }
            .setPositiveButton(positiveBtnLabel) { _, _ ->
                if (!callbackCalled) {
                    callbackCalled = true
                    callback.invoke(true)
                }
            }
            .setNegativeButton(negativeBtnLabel) { _, _ ->
                if (!callbackCalled) {
                    callbackCalled = true
                    callback.invoke(false)
                }
            }

    if (viewResId != null) {
        builder.setView(viewResId)
    }

    val dialog = builder.create()

    // Touching outside dismisses the dialog, which reports false through the dismiss listener.
    dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)

    // Dismisses the dialog when the fragment is destroyed so the window does not outlive it. That
    // dismissal also runs callback(false) if nothing was chosen.
    val observer = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            lifecycle.removeObserver(this)
        }
    }
    // Covers back press and outside touches, which report false.
    dialog.setOnDismissListener {
        if (!callbackCalled) {
            callbackCalled = true
            callback.invoke(false)
        }
        // Once dismissed, the fragment lifecycle no longer holds the observer.
        lifecycle.removeObserver(observer)
    }
    // Registered before showing so a destroy right after show still dismisses the dialog.
    lifecycle.addObserver(observer)
    dialog.show()

    return dialog
}

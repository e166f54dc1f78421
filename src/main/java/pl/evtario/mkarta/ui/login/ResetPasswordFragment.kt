/*
 * Shows the reset-PIN screen. Typing in the card-user field enables the reset button only once the
 * text is longer than two characters, and a tap asks ResetPasswordViewModel to reset. The fragment
 * then observes the view model's error, loading and success streams. Confirming the success dialog
 * goes back to the previous screen through the navigator.
 */
package pl.evtario.mkarta.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.fragment_reset_password.view.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.BackAction
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.calnovan.alertDialog
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog

class ResetPasswordFragment : BaseFragment(R.layout.fragment_reset_password) {

    override val screenNameResId: Int = R.string.screen_name_login

    private val viewModel: ResetPasswordViewModel by viewModel()
    internal val customNavigator: CustomNavigator by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun handleViews() {

        // Starts disabled because the watcher only reacts to later edits, so an untouched field
        // never allows a reset.
        view!!.resetPinButton.isEnabled = false;

        view!!.cardUser.addTextChangedListener(textWatcher)

        view!!.resetPinButton.setOnClickListener {
            // Passes the field's current Editable as it stands; the length rule is enforced only
            // by the button state.
            viewModel.resetPassword(view!!.cardUser.text)
        }
        view!!.back.setOnClickListener{
            customNavigator.execute(BackAction())
        }

    }

    /**
     * Example: typing "abc" gives length 3, which is more than 2, so the button is enabled and
     * turns the accent colour. Deleting back to "ab" disables it and greys it again.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(text: Editable) {
            if (text.length > 2) {
                view!!.resetPinButton.isEnabled = true
                view!!.resetPinButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
            } else {
                view!!.resetPinButton.isEnabled = false
                view!!.resetPinButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray));
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    private fun bindViewModel() {
        // Observing with viewLifecycleOwner detaches these observers when the view is destroyed,
        // so a recreated view does not stack duplicates.
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner, ::showErrorDialog)
        viewModel.isLoading.observeNonNull(viewLifecycleOwner) {
            view!!.loadingLayout.setLoading(it)
        }
        viewModel.success.observeNonNull(viewLifecycleOwner) {
            alertDialog(
                getString(R.string.success),
                getString(R.string.change_pin_success),
                getString(R.string.ok),
                callback = {
                    customNavigator.execute(BackAction())
                }
            )
        }
    }
}

/*
 * Screen where the user types a new PIN and submits it through ChangePinViewModel, then leaves the
 * screen once the change succeeds. onViewCreated first sets up the views, then observes the view
 * model's error, loading and success streams. Each edit in the new-PIN field sets the submit
 * button's enabled state and colour, and a click passes the field's current text to changePin.
 * When success fires, the button is disabled, a toast is shown, the keyboard is hidden and a
 * BackAction is sent to the navigator.
 */
package pl.evtario.mkarta.ui.account

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.BackAction
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.view.LoadingLayout
import pl.evtario.mkarta.view.RegisterEditText
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog
import pl.calnovan.toast
import timber.log.Timber

class ChangePinFragment : BaseFragment(R.layout.fragment_pin_change) {

    /**
     * Supplied by Koin and scoped to this fragment; the request and its outcome live here, not in
     * the view.
     */
    private val viewModel: ChangePinViewModel by viewModel()
    /**
     * Used only to leave the screen after a successful change.
     */
    private val customNavigator: CustomNavigator by inject()

    override val screenNameResId: Int
        get() = R.string.screen_name_change_pin

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop delivering when the view is
        // destroyed even if the fragment stays alive.
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner, ::showErrorDialog)
        viewModel.isLoading.observeNonNull(viewLifecycleOwner) {
            val loadingLayout: LoadingLayout = requireView().findViewById(R.id.loadingLayout)
            loadingLayout.setLoading(it)
        }
        viewModel.success.observeNonNull(viewLifecycleOwner) {
            // Disabling the button first keeps a second request from being sent while the screen
            // is going back.
            requireView().findViewById<TextView>(R.id.changePinButton).isEnabled = false
            requireView().findViewById<TextView>(R.id.changePinButton).text = null
            toast(R.string.pin_changed)
            hideKeyboard()
            customNavigator.execute(BackAction())
        }
    }

    private fun handleViews() {
        // The button starts disabled, so an empty field cannot be submitted before the watcher has
        // run.
        requireView().findViewById<TextView>(R.id.changePinButton).isEnabled = false
        requireView().findViewById<RegisterEditText>(R.id.newPin).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                Timber.e("updateStartButtonTextWatcher afterTextChanged")
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                Timber.e("updateStartButtonTextWatcher beforeTextChanged")
            }

            // Each edit re-reads the whole field instead of using the callback's arguments, e.g.
            // "123" (length 3) gives a grey, disabled button and "1234" an enabled,
            // accent-coloured one.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                Timber.e("updateStartButtonTextWatcher onTextChanged")
                // The button is enabled only once the new PIN has at least four characters
                if (requireView().findViewById<RegisterEditText>(R.id.newPin).text.length > 3) {
                    requireView().findViewById<TextView>(R.id.changePinButton).isEnabled = true
                    requireView().findViewById<TextView>(R.id.changePinButton).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                } else {
                    requireView().findViewById<TextView>(R.id.changePinButton).isEnabled = false
                    requireView().findViewById<TextView>(R.id.changePinButton).setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                }
            }
        })

        requireView().findViewById<TextView>(R.id.changePinButton).setOnClickListener {
            // Length is checked only through the button state; the view model gets the text as
            // typed.
            viewModel.changePin(requireView().findViewById<RegisterEditText>(R.id.newPin).text)
        }
    }
}

/*
 * Screen for entering a card number and sharing it. handleViews attaches an input mask and a text
 * watcher to the card number field, and the share button sends the number, with its spaces
 * removed, to ShareCardViewModel. bindViewModel observes the view model's error, loading and
 * success streams on the view lifecycle. On success the screen shows a toast and then navigates
 * back.
 */
package pl.evtario.mkarta.ui.share

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import kotlinx.android.synthetic.main.fragment_share_card.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.BackAction
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.calnovan.CardInputMask
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog
import pl.calnovan.toast

class ShareCardFragment : BaseFragment(R.layout.fragment_share_card) {

    override val screenNameResId: Int = R.string.screen_name_share_card
    private val viewModel: ShareCardViewModel by viewModel()
    private val customNavigator: CustomNavigator by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()

    }

    private fun bindViewModel() {
        viewModel.errorEvent.observeNonNull(
            viewLifecycleOwner,
            ::showErrorDialog
        )
        viewModel.isLoading.observeNonNull(viewLifecycleOwner) {
            loadingLayout.setLoading(it)
        }
        // The success message is shown first, then BackAction closes this screen.
        viewModel.success.observeNonNull(viewLifecycleOwner) {
            toast(it)
            customNavigator.execute(BackAction())
        }
    }

    private fun handleViews() {
        // The mask is attached to the EditText inside cardNr, while the watcher below is added on
        // cardNr itself.
        val cardInputMask = CardInputMask(cardNr.editText)
        cardInputMask.listen()
        cardNr.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateShareCardEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        shareCardButton.setOnClickListener {
            // Spaces are stripped so the view model's length check sees only the typed characters.
            viewModel.shareCard(cardNr.text.removeSpaces())
        }
        // Runs once at setup, so the button starts disabled while the field is empty or
        // incomplete.
        updateShareCardEnable()
    }

    // The button is enabled only when exactly 16 non-space characters are entered
    private fun updateShareCardEnable() {
        // Example: "1234 5678 9012 3456" has 19 characters but 16 non-space ones, so the button is
        // enabled.
        shareCardButton.isEnabled = cardNr.text.count { it != ' ' } == 16
    }

    private fun String.removeSpaces() = replace(" ", "")

    override fun onPause() {
        super.onPause()
        // Hiding the keyboard on pause keeps it from staying open after the screen is left,
        // including after the back navigation on success.
        hideKeyboard()
    }
}

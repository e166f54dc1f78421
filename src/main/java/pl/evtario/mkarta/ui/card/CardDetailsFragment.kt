/*
 * Shows one card's details from a view model shared with the host activity, and turns the user's
 * taps into view model calls. When the view is created, listeners are wired first. Then the
 * fragment asks the view model to fetch card data and observes its loading, message, card and
 * sharing streams, rewriting every label whenever new card data arrives. A non-null connection
 * status in that data decides both the button's wording and whether a tap switches connection or
 * activation.
 */
package pl.evtario.mkarta.ui.card

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.fragment_card_details.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.calnovan.FormatUtil
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog
import pl.calnovan.toast

class CardDetailsFragment : BaseFragment(R.layout.fragment_card_details) {

    override val screenNameResId = R.string.screen_name_card_details

    /**
     * Scoped to the activity by Koin, so other fragments of that activity read and change the same
     * card state.
     */
    private val viewModel: CardDetailsViewModel by sharedViewModel()
    private val customNavigator: CustomNavigator by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        with(viewModel) {
            // Runs on every view creation, so returning to this screen requests the card data
            // again.
            fetchCardData()
            successEvent.observeNonNull(viewLifecycleOwner) {
                toast(it)
            }
            errorEvent.observeNonNull(viewLifecycleOwner) {
                showErrorDialog(it)
            }
            isLoading.observeNonNull(viewLifecycleOwner) {
                loadingLayout.setLoading(it)
            }

            cardData.observeNonNull(viewLifecycleOwner) {
                name.text = it.data.citizen.name
                // A missing formatted number clears the field instead of showing the text "null".
                cardNr.text = it.data.card.cardNumberFormatted ?: ""
                image.setImageResource(it.drawableResource)
                lastName.text = it.data.citizen.surname

                if (it.data.card.isOwner)
                {
                    itsOwner.text = getString(R.string.owner_card)
                    itsOwner.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                }
                else
                {
                    itsOwner.text = it.data.citizen.name+" "+ it.data.citizen.surname
                    itsOwner.setTextColor(ContextCompat.getColor(requireContext(), R.color.connectedCardTextColor))
                }

                expirationDate.text = FormatUtil.format(it.data.card.expireDate)

                // Status values other than 1, 2 or 3 leave the previous status text in place.
                when(it.data.card.status)
                {
                    1 -> cardStatus.text = getString(R.string.activ)
                    2 -> cardStatus.text = getString(R.string.noactiv)
                    3 -> cardStatus.text = getString(R.string.blocked)
                }

                // A connection status means a shared card; otherwise the card's own activation applies
                it.data.status?.let {
                    deactivateLabel.text = getString(R.string.deactivate_card_label)
                    if (it == 1) deactivateButton.text = resources.getString(R.string.connect)
                    if (it == 2) deactivateButton.text = resources.getString(R.string.disconnect)
                } ?: apply {
                    deactivateLabel.text = getString(R.string.card_lock)
                    // For a blocked card (status 3) neither branch matches, so the button keeps
                    // its earlier text.
                    if (it.data.card.status == 1) deactivateButton.text = resources.getString(R.string.deactivate_card_button)
                    if (it.data.card.status == 2) deactivateButton.text = resources.getString(R.string.activate_card_button)
                }

                // Only status 2 shows the mask; a blocked card with status 3 hides it.
                inactiveMask?.visibility = if( it.data.card.status == 2) View.VISIBLE else View.GONE
            }

            isCardShared.observeNonNull(viewLifecycleOwner) {
                nfcSwitchCompat.isChecked = it
            }
        }
    }

    private fun handleViews() {
        // Checked once per view creation, not on later changes.
        nfc.visibility = if (viewModel.isNfcAvailable()) View.VISIBLE else View.GONE

        // Setting isChecked from the isCardShared observer also fires this listener, so each
        // observed value is passed back to setNfcShare.
        nfcSwitchCompat.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setNfcShare(isChecked)
        }

        deactivateButton.setOnClickListener {
            // Uses the same null test as the observer, so the action matches the label. Before any
            // card data arrives, the value is null and a tap calls switchActivation.
            viewModel.cardData.value?.data?.status?.let {
                viewModel.switchConnection()
            } ?: apply {
                viewModel.switchActivation()
            }
        }
    }
}

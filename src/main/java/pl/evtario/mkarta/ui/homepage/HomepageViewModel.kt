/*
 * Loads the user's own card plus any cards shared with them, keeps one of them selected and
 * exposes the others as a list for the screen. fetchCards builds the list, chooses the selection
 * and then pulls it out of screenItems through removeCard; selectCard swaps selections by putting
 * the old one back with addCard. The selection is stored on mkartaApiRepository and mirrored in
 * selectedCardData. Each selection change also updates nfcShareRepository.sharedCardNumber.
 * Request failures are sent as messages through errorEvent.
 */
package pl.evtario.mkarta.ui.homepage

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.api.ShareListItem
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.repo.NfcShareRepository
import pl.calnovan.mutableLiveData

class HomepageViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    val nfcShareRepository: NfcShareRepository,
    private val resources: Resources,
) : ViewModel() {

    /**
     * True while fetchCards is running and set back to false when it finishes, on either path.
     */
    val isLoading = mutableLiveData(false)
    val screenItems = MutableLiveData<List<CardScreenItem>>()
    val selectedCardData: MutableLiveData<CardScreenItem> = MutableLiveData<CardScreenItem>()
    val errorEvent = LiveEvent<String>()

    /**
     * Reset to false at the start of every fetch.
     */
    var animationFlag: Boolean = false

    fun fetchCards() {
        viewModelScope.launch {
            isLoading.value = true
            animationFlag = false
            val cardResp = safeExecute {
                mkartaApiRepository.getCardInfo()
            }
            if (cardResp.data != null) {
                cardResp.data.run {
                    val cardScreenItem = CardScreenItem(
                        ShareListItem(
                            null,
                            null,
                            citizen,
                            card,
                        ), 0
                    )
                    // If the shared-card check fails, an error is posted but the list is still
                    // built, holding only the user's own card.
                    val cardShareCheckResp =
                        safeExecute { mkartaApiRepository.sharedCardCheck() }
                    if (cardShareCheckResp.data == null) {
                        errorEvent.postValue(cardShareCheckResp.errorMessage)
                    }
                    // The user's own card gets index 0 and shared cards get 1..n in the order
                    // returned, so with two shares the indices are 0, 1, 2.
                    val cardList =
                        listOf(cardScreenItem) + (
                                cardShareCheckResp.data?.shareList?.mapIndexed { index, shareListItem ->
                                    CardScreenItem(shareListItem, index + 1)
                                }
                                    ?: emptyList()
                                )

                    // Keeps an earlier selection if the same card is still in the new list;
                    // otherwise it falls back to the user's own card.
                    if (mkartaApiRepository.selectedCardData != null) {
                        cardList.find {
                            it.data.card == mkartaApiRepository.selectedCardData?.data?.card
                        }?.let { mkartaApiRepository.selectedCardData = it } ?: {
                            mkartaApiRepository.selectedCardData = cardScreenItem
                        }()

                    } else {
                        mkartaApiRepository.selectedCardData = cardScreenItem
                    }
                    selectedCardData.value = mkartaApiRepository.selectedCardData
                    // set selected card in share repo
                    mkartaApiRepository.selectedCardData?.data?.card?.cardNumber?.let {
                        // Set to the card number only if that card is shared; otherwise it is set
                        // to an empty string.
                        nfcShareRepository.sharedCardNumber = (
                            if (nfcShareRepository.isCardShared(
                                    it
                                )
                            ) it else ""
                        )
                    }

                    screenItems.value = cardList
                    // The full list is published first, then the selected item is taken out of it.
                    this@HomepageViewModel.removeCard(mkartaApiRepository.selectedCardData)
                }
            } else {
                errorEvent.postValue(cardResp.errorMessage)
            }
            isLoading.value = false
        }
    }

    fun selectCard(cardScreenItem: CardScreenItem) {
        // Returns the old selection to the end of the list before the new one is removed, so the
        // selected card stays out of screenItems.
        if (isAnyCardSelected()) {
            mkartaApiRepository.selectedCardData?.let { addCard(it) }
        }
        mkartaApiRepository.selectedCardData = cardScreenItem
        selectedCardData.value = mkartaApiRepository.selectedCardData
        // set selected card in share repo
        mkartaApiRepository.selectedCardData?.data?.card?.cardNumber?.let {
            nfcShareRepository.sharedCardNumber = (
                if (nfcShareRepository.isCardShared(
                        it
                    )
                ) it else ""
            )
        }
        this@HomepageViewModel.removeCard(cardScreenItem)
    }

    fun isAnyCardSelected(): Boolean {
        // Both the selection and its card number must be present for a card to count as selected.
        return mkartaApiRepository.selectedCardData != null &&
                mkartaApiRepository.selectedCardData?.data?.card?.cardNumber != null
    }

    fun removeCard(cardScreenItem: CardScreenItem?) {
        cardScreenItem?.let {
            val itemsList = screenItems.value?.toMutableList() ?: mutableListOf()
            if (itemsList.isNotEmpty()) {
                // Matching is by index, not by card. The list is rotated until the match comes
                // first, so removing index 2 from [0,1,2,3] gives [3,0,1].
                while (cardScreenItem.index != itemsList[0].index) {
                    itemsList.add(itemsList.removeAt(0))
                }
                itemsList.removeAt(0)
                screenItems.value = itemsList
            }
        }
    }

    fun addCard(cardScreenItem: CardScreenItem) {
        val itemsList = screenItems.value?.toMutableList() ?: mutableListOf()
        // The returned card is added at the end, whatever its index.
        itemsList.add(cardScreenItem)
        screenItems.value = itemsList
    }

    override fun onCleared() {
        super.onCleared()
    }
}

/*
 * Drives a card details screen from the card selected in the API repository, plus a per-card NFC
 * share flag stored by card number. fetchCardData has to run first, because every other action
 * reads the card and its number from cardData. Activation and share actions each follow the same
 * path: set isLoading, call the repository through safeExecute, then either change the held card
 * object in place or send the error message to errorEvent, and finally clear isLoading.
 */
package pl.evtario.mkarta.ui.card

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.repo.NfcShareRepository
import pl.evtario.mkarta.ui.homepage.CardScreenItem
import pl.calnovan.AndroidResources
import pl.calnovan.mutableLiveData

class CardDetailsViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    val nfcShareRepository: NfcShareRepository,
    val resources: AndroidResources
) : ViewModel() {
    val cardData = MutableLiveData<CardScreenItem>()
    val isLoading: MutableLiveData<Boolean> = mutableLiveData(false)
    val successEvent: LiveEvent<String> = LiveEvent()
    val errorEvent: LiveEvent<String> = LiveEvent()
    val isCardShared: MutableLiveData<Boolean> = MutableLiveData()

    fun fetchCardData() {
        cardData.value = mkartaApiRepository.selectedCardData
        // The NFC share flag is looked up by card number, so it always describes the card that is
        // currently loaded.
        isCardShared.value = nfcShareRepository.isCardShared(cardData.value?.data?.card?.cardNumber ?: "")
    }

    fun setNfcShare(value: Boolean) {
        nfcShareRepository.shareCard(cardData.value?.data?.card?.cardNumber ?: "", value)
    }

    fun switchActivation() {
        viewModelScope.launch {
            isLoading.value = true
            // Toggle between status 1 and 2
            val newStatus = if (cardData.value?.data?.card?.status == 1) 2 else 1
            val response = safeExecute { mkartaApiRepository.changeStatus(newStatus) }

            if(response.data != null) {
                // The status is changed only after the server returns data, so a failed call
                // leaves the shown status as it was.
                cardData.value?.data?.card?.status = newStatus
                // Re-emit so observers pick up the changed status
                cardData.value = cardData.value
            } else {
                errorEvent.postValue(response.errorMessage)
            }

            isLoading.value = false

        }

    }

    fun switchConnection() {
        // Without a loaded card number this does nothing and sends no events.
        if (cardData.value?.data?.card?.cardNumber != null) {
            // A share with status 1 is accepted and moved to 2; any other share status deletes the
            // share and sets the status to 1.
            if(cardData.value?.data?.status == 1) {
                viewModelScope.launch {
                    isLoading.value = true
                    val response = safeExecute { mkartaApiRepository.shareCardAccept(cardData.value?.data?.shareId) }

                    if(response.data != null) {
                        cardData.value?.data?.status  = 2
                        // The object was changed in place, so assigning it again is what makes
                        // observers refresh.
                        cardData.value = cardData.value

                        successEvent.value = resources.getString(R.string.accepting_card_success)
                    } else {
                        errorEvent.postValue(response.errorMessage)
                    }

                    isLoading.value = false

                }
            } else {
                viewModelScope.launch {
                    isLoading.value = true
                    val response = safeExecute { mkartaApiRepository.deleteSharedCard(cardData.value?.data?.shareId) }

                    if (response.data != null) {
                        cardData.value?.data?.status = 1
                        cardData.value = cardData.value

                        successEvent.value = resources.getString(R.string.deleting_card_success)
                    } else {
                        errorEvent.postValue(response.errorMessage)
                    }

                    isLoading.value = false

                }
            }
        }

    }

    fun isNfcAvailable(): Boolean {
        return nfcShareRepository.isNfcAvailable()
    }
}

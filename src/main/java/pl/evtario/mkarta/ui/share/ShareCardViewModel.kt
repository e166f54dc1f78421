/*
 * Checks a card number and sends a share request for the repository's current card, reporting the
 * outcome through observable streams. Both error and success are one-shot LiveEvents, and
 * isLoading stays true while the request runs.
 */
package pl.evtario.mkarta.ui.share

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.ShareCardRequest
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.calnovan.mutableLiveData

class ShareCardViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    private val resources: Resources
) :
    ViewModel() {

    val errorEvent: LiveEvent<String> = LiveEvent()
    val isLoading: MutableLiveData<Boolean> = mutableLiveData(false)
    val success: LiveEvent<String> = LiveEvent()

    fun shareCard(cardNr: String) {
        // Empty input is checked before length, so it gets its own message instead of the "too
        // short" one.
        if (cardNr.isEmpty()) {
            errorEvent.postValue(resources.getString(R.string.first_add_card_nr))
            return
        }
        // Only a minimum is enforced: 15 characters post card_nr_too_short, and 16 or more go on
        // to the request.
        if (cardNr.length < 16) {
            errorEvent.postValue(resources.getString(R.string.card_nr_too_short))
            return
        }
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so value is set directly here.
            isLoading.value = true
            val response =
                safeExecute {
                    mkartaApiRepository.shareCard(
                        ShareCardRequest(
                            mkartaApiRepository.currentCardUUID,
                            cardNr
                        )
                    )
                }
            // Any non-null data counts as success. Otherwise the response's errorMessage is
            // posted.
            if (response.data != null) {
                success.value = resources.getString(R.string.share_card_success)
            } else errorEvent.postValue(response.errorMessage)
            // isLoading is reset after both outcomes, so the loading layout clears on failure too.
            isLoading.value = false
        }
    }
}

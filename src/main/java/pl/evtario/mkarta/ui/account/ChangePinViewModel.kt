/*
 * Sends a new PIN for the current card and reports the result through observable streams.
 * changePin runs on viewModelScope: it raises isLoading, calls the repository inside safeExecute
 * with currentCardUUID, then fires success or errorEvent, and finally clears isLoading.
 */
package pl.evtario.mkarta.ui.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.api.ChangePasswordRequest
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.calnovan.AndroidResources
import pl.calnovan.mutableLiveData

class ChangePinViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    val resources: AndroidResources
) : ViewModel() {
    /**
     * LiveEvent delivers each value once, so a dialog or navigation is not repeated after
     * rotation.
     */
    val errorEvent = LiveEvent<String>()
    val success = LiveEvent<Boolean>()
    val isLoading: MutableLiveData<Boolean> = mutableLiveData(false)

    fun changePin(newPin: String) {
        viewModelScope.launch {
            isLoading.value = true
            val response = safeExecute {
                mkartaApiRepository.changePassword(ChangePasswordRequest(mkartaApiRepository.currentCardUUID, newPin))
            }
            // An error is reported both when no data came back and when the message is not "OK",
            // and both cases use response.errorMessage.
            response.data?.let {
                if (it.error.message == "OK") {
                    success.value = true
                } else {
                    errorEvent.postValue(response.errorMessage)
                }
            } ?: errorEvent.postValue(response.errorMessage)
            isLoading.value = false
        }
    }
}

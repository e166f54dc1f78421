package pl.evtario.mkarta.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.calnovan.AndroidResources
import pl.calnovan.mutableLiveData

class ResetPasswordViewModel(
    private val mkartaApiRepository: MkartaApiRepository,
    private val androidResources: AndroidResources
) : ViewModel() {
    /**
     * LiveEvent delivers each value once, so a re-created view does not replay the dialog.
     */
    val errorEvent = LiveEvent<String>()
    val success = LiveEvent<Boolean>()
    val isLoading: MutableLiveData<Boolean> = mutableLiveData(false)

    fun resetPassword(cardUser: String) {
        viewModelScope.launch {
            isLoading.value = true
            val response = safeExecute {
                mkartaApiRepository.resetPassword(cardUser)
            }
            response.data?.let {
                // As for a PIN change, success needs a body whose error.message is exactly "OK".
                // Any other message, or no body, shows response.errorMessage.
                if (it.error.message == "OK") {
                    success.value = true
                } else {
                    errorEvent.postValue(response.errorMessage)
                }
            } ?: errorEvent.postValue(response.errorMessage)
            // Loading is cleared on both outcomes.
            isLoading.value = false
        }
    }
}

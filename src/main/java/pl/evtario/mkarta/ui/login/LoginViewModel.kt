/*
 * Runs a login request for the view and reports its progress through isLoading. The outcome
 * arrives through one of two one-shot LiveEvents: errorEvent carries the message when the result
 * has no data, and logged carries the login name on success.
 */
package pl.evtario.mkarta.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.hadilq.liveevent.LiveEvent

import kotlinx.coroutines.launch

import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.calnovan.AndroidResources
import pl.calnovan.mutableLiveData

class LoginViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    val authorizationRepository: AuthorizationRepository,
    val resources: AndroidResources
) : ViewModel() {
    val errorEvent = LiveEvent<String>()
    val logged = LiveEvent<String>()
    val isLoading: MutableLiveData<Boolean> = mutableLiveData(false)

    /**
     * Sets isLoading to true before the request and to false after either outcome, so observers
     * see one true/false pair per call.
     */
    fun login(login: String, pin: String, autoLogin: Boolean) {
        viewModelScope.launch {
            isLoading.value = true
            val loginResult =
                safeExecute {
                    mkartaApiRepository.login(
                        login,
                        pin,
                        autoLogin
                    )
                }
            // A null data field counts as failure whatever else the result holds.
            if (loginResult.data == null) {
                errorEvent.postValue(loginResult.errorMessage)
            } else {
                logged.value = login
            }
            isLoading.value = false
        }
    }

    /**
     * Delegates directly to the authorization repository; this view model keeps no state for the
     * check.
     */
    fun shouldAskForBiometric(login: String): Boolean {
        return authorizationRepository.shouldAskForBiometric(login)
    }
}

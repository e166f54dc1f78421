/*
 * Loads the user's card shares from the repository and accepts or deletes a share, exposing the
 * list, a loading flag and error messages as LiveData. Each action runs in viewModelScope and
 * wraps its repository call in safeExecute. On success, accept and delete reload the list through
 * fetchCards; on failure they post errorMessage to errorEvent.
 */
package pl.evtario.mkarta.ui.share

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.api.MyShares
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.calnovan.mutableLiveData

class SharedCardListViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    private val resources: Resources
) : ViewModel() {
    /**
     * A LiveEvent hands each posted error to observers once instead of keeping it as lasting
     * state.
     */
    val errorEvent = LiveEvent<String>()
    val isLoading = mutableLiveData(false)

    val screenItems = MutableLiveData<List<MyShares>>()

    fun fetchCards() {
        viewModelScope.launch {
            isLoading.value = true
            val response = safeExecute {
                mkartaApiRepository.myShares()
            }

            // Null data counts as failure, and the list is then cleared so stale shares are not
            // shown.
            response.data?.let { result ->
                screenItems.value = result.shareList
            } ?: run {
                errorEvent.postValue(response.errorMessage)
                screenItems.value = emptyList()
            }

            isLoading.value = false
        }
    }

    fun startSharing(shareId: String) {
        viewModelScope.launch {
            isLoading.value = true
            val result = safeExecute {
                mkartaApiRepository.shareCardAccept(shareId)
            }
            // The flag is cleared before fetchCards sets it again, so after a success it briefly
            // turns off and back on.
            isLoading.value = false

            result.data?.let {
                fetchCards()
            } ?: run {
                errorEvent.postValue(result.errorMessage)
            }
        }
    }

    fun stopSharing(shareId: String) {
        viewModelScope.launch {
            isLoading.value = true
            val result = safeExecute {
                mkartaApiRepository.deleteSharedCard(shareId)
            }
            isLoading.value = false

            result.data?.let {
                fetchCards()
            } ?: run {
                errorEvent.postValue(result.errorMessage)
            }
        }
    }
}

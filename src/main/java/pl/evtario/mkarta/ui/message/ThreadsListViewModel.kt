/*
 * Loads message threads from the repository and exposes them through LiveData, sorted newest
 * first, together with a loading flag and one-shot error messages. fetchData sets isLoading, calls
 * the repository inside safeExecute, then either publishes the list or posts the error message,
 * and finally clears isLoading.
 */
package pl.evtario.mkarta.ui.message

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.api.Thread
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.calnovan.mutableLiveData

class ThreadsListViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    private val resources: Resources
) : ViewModel() {

    /**
     * LiveEvent delivers each error once, so a recreated view does not show the same dialog again.
     */
    val errorEvent = LiveEvent<String>()

    val isLoading = mutableLiveData(false)
    val screenItems = MutableLiveData<List<Thread>>()


    fun fetchData() {
        viewModelScope.launch {
            isLoading.value = true
            val result = safeExecute { mkartaApiRepository.getThreads() }
            result.data?.let { messagesResponse ->
                // Newest threads first
                screenItems.value =
                    messagesResponse.threads.sortedByDescending { it.date }
            } ?: errorEvent.postValue(result.errorMessage)
            // Reached after either branch, so loading ends on success and on error.
            isLoading.value = false
        }
    }
}

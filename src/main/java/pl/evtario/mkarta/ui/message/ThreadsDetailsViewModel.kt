/*
 * Loads and sends the messages of one conversation thread, exposing a loading flag, a date-sorted
 * message list and one-shot error events. Loading starts at construction if threadId is set.
 * sendMsg posts through the repository, replaces the list with the messages the server returns and
 * adopts the returned threadId for later sends.
 */
package pl.evtario.mkarta.ui.message

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.api.Message
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.calnovan.mutableLiveData

class ThreadsDetailsViewModel(
    var threadId: String?,
    val mkartaApiRepository: MkartaApiRepository,
    private val resources: Resources
) : ViewModel() {
    val errorEvent = LiveEvent<String>()
    val isLoading: MutableLiveData<Boolean> = mutableLiveData(false)
    val screenItems: MutableLiveData<List<Message>> = MutableLiveData()

    init {
        fetchMessages()
    }

    private fun fetchMessages() {
        // With a null threadId nothing is fetched, so screenItems stays unset and isLoading stays
        // false.
        threadId?.let {
            viewModelScope.launch {
                isLoading.value = true
                val response = safeExecute {
                    mkartaApiRepository.getMessages(it)
                }
                // When the response carries no data, its error message goes out as a one-shot
                // event instead of touching screenItems.
                response.data?.let {
                    // Sorted ascending by sendDate, so the oldest message comes first.
                    screenItems.value = it.messages.sortedBy { it.sendDate }
                } ?: errorEvent.postValue(response.errorMessage)
                isLoading.value = false
            }
        }

    }

    fun sendMsg(msg: String) {
        viewModelScope.launch {
            isLoading.value = true
            val response = safeExecute {
                // threadId may still be null here, when this message opens a new thread.
                mkartaApiRepository.addMessage(threadId, msg)
            }
            response.data?.let {
                screenItems.value = it.messages.sortedBy { it.sendDate }
                // the server may assign a thread id when the first message starts a new thread
                threadId = it.threadId
            } ?: errorEvent.postValue(response.errorMessage)
            // Reset after both success and error, so the loading indicator never sticks.
            isLoading.value = false
        }
    }
}

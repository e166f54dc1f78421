/*
 * Loads a card's transactions page by page for a list screen and publishes them as
 * TransactionScreenItem lists through LiveData. Each getTransactions call runs in viewModelScope,
 * sets isLoading around one repository request, and then replaces, appends to or ends the list
 * depending on whether items already exist and whether the page was empty. A missing response body
 * goes out once through errorEvent. resetPagination clears the list and paging state so the next
 * getTransactions starts again from page zero.
 */
package pl.evtario.mkarta.ui.transaction

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.api.Transaction
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.homepage.CardScreenItem
import pl.calnovan.AndroidResources
import pl.calnovan.mutableLiveData

class TransactionsViewModel(val mkartaApiRepository: MkartaApiRepository, private val resources: AndroidResources) : ViewModel() {
    /**
     * Zero-based page index sent with each request, incremented only after a non-empty page; after
     * two pages of 20 it is 2, so the next request asks for page 2.
     */
    var pagination = 0
    private var stopPagination = false
    val errorEvent = LiveEvent<String>()
    val screenItems = MutableLiveData<List<TransactionScreenItem>>()
    val isLoading = mutableLiveData(false)
    val count = 20

    val selectedCardData: CardScreenItem? get() = mkartaApiRepository.selectedCardData

    fun isListLoading() = isLoading.value

    fun getTransactions() {
        // Once a page comes back empty, further calls do nothing until resetPagination; callers
        // can check isListLoading to avoid starting a second request while one runs.
        if (!stopPagination) {
            viewModelScope.launch {
                isLoading.value = true
                // With no selected card, an empty card number is sent.
                val response =
                    safeExecute { mkartaApiRepository.getTransactions(mkartaApiRepository.selectedCardData?.data?.card?.cardNumber ?: "",
                        count,
                        pagination) }
                // A missing response body is reported as an error; otherwise the page is appended or paging stops.
                response.data?.let { transactionsResponse ->
                    when {
                        // An empty first page ends paging, as does an empty page after earlier
                        // ones (the else branch).
                        screenItems.value.isNullOrEmpty() && transactionsResponse.transactions.isNullOrEmpty() -> stopPagination = true
                        screenItems.value.isNullOrEmpty() && transactionsResponse.transactions.isNullOrEmpty().not() -> {
                            screenItems.value = generateScreenItems(transactionsResponse.transactions)
                            pagination++
                        }

                        screenItems.value.isNullOrEmpty().not() && transactionsResponse.transactions.isNullOrEmpty().not() -> {
                            screenItems.value = addGenerateScreenItems(transactionsResponse.transactions)
                            pagination++
                        }

                        else -> stopPagination = true
                    }
                } ?: errorEvent.postValue(response.errorMessage)
                isLoading.value = false
            }
        }
    }

    private fun generateScreenItems(transactions: List<Transaction>): List<TransactionScreenItem> {
        return transactions.map {
            TransactionScreenItem(it)
        }
    }

    /**
     * Builds a new list from the current items plus the page and assigns it, so observers get the
     * whole list.
     */
    private fun addGenerateScreenItems(newTransactions: List<Transaction>): List<TransactionScreenItem> {
        val currentItems = screenItems.value.orEmpty().toMutableList()
        newTransactions.forEach { transaction -> currentItems.add(TransactionScreenItem(transaction)) }
        return currentItems
    }

    /**
     * Emptying the list makes the next response take the first-page branch; call this before
     * reloading, e.g. for another card.
     */
    fun resetPagination() {
        screenItems.value = emptyList()
        pagination = 0
        stopPagination = false
    }
}

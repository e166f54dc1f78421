/*
 * Backs MainActivity in three ways. It turns bottom-menu button ids into navigation actions for
 * CustomNavigator, counts unread message threads for the badge, and resolves screen-title
 * resources into strings. Badge and title are plain LiveData observed by the activity.
 */
package pl.evtario.mkarta.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.calnovan.AndroidResources
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.navigation.DiscountListAction
import pl.evtario.mkarta.navigation.HomeAction
import pl.evtario.mkarta.navigation.MessageListAction
import pl.evtario.mkarta.navigation.MyAccountAction
import pl.evtario.mkarta.navigation.ShareCardAction
import pl.evtario.mkarta.repo.MkartaApiRepository

class MainActivityViewModel(
    private val mkartaApiRepository: MkartaApiRepository,
    private val customNavigator: CustomNavigator,
    private val resources: AndroidResources
) : ViewModel() {
    /**
     * Number of unread threads for the menu badge; an empty text hides the badge.
     */
    val badge = MutableLiveData<String>()
    val screenName = MutableLiveData<String>()

    fun fetchUnreadThreads() {
        // The call runs in viewModelScope, so a fetch still pending when the view model is cleared
        // is cancelled.
        viewModelScope.launch {
            // A failed call leaves the badge as it was.
            safeExecute { mkartaApiRepository.getThreads() }.data?.let { response ->
                val unread = response.threads.count { !it.read }
                // Example: threads with read flags true, false, false give "2". When all threads
                // are read the result is "", which hides the badge.
                badge.value = if (unread > 0) unread.toString() else ""
            }
        }
    }

    fun showScreenName(screenNameResId: Int) {
        screenName.value = resources.getString(screenNameResId)
    }

    fun onMenuClicked(buttonId: Int) {
        // Each known button maps to a new action. Any other id gives null, so nothing is
        // navigated.
        when (buttonId) {
            R.id.cardButton -> HomeAction()
            R.id.discountButton -> DiscountListAction()
            R.id.messagesButton -> MessageListAction()
            R.id.shareButton -> ShareCardAction()
            R.id.accountButton -> MyAccountAction()
            else -> null
        }?.let { customNavigator.execute(it) }
    }
}

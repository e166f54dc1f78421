/*
 * Pops to any existing thread list entry, then opens the message list through its global action.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R

class MessageListAction : NavigationAction {
    override fun execute(activity: Activity) {
        activity.findNavController(R.id.nav_host_fragment).popBackStack(R.id.threadListFragment, false)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_messageListFragment)
    }
}

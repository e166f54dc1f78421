/*
 * Opens one message thread, given an id that may be null.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.message.ThreadsDetailsFragmentDirections

class MessageDetailsAction(val messageId: String?) : NavigationAction {

    override fun execute(activity: Activity) {
        // This pop is not inclusive: an existing thread details entry stays, and only the screens
        // above it are removed before navigating.
        activity.findNavController(R.id.nav_host_fragment)
            .popBackStack(R.id.threadsDetailsFragment, false)

        val action = ThreadsDetailsFragmentDirections.actionGlobalThreadsDetailsFragment(messageId)

        activity.findNavController(R.id.nav_host_fragment).navigate(action)
    }
}

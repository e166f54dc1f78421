/*
 * Opens card details. If a card details entry is already on the back stack, everything above it is
 * popped first, and then the global action navigates there.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R

class CardDetailsAction : NavigationAction {
    override fun execute(activity: Activity) {
        activity.findNavController(R.id.nav_host_fragment).popBackStack(R.id.cardDetailsFragment, false)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_cardDetailsFragment)
    }
}

/*
 * Goes to the homepage unless it is already the current destination.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R

class HomeAction : NavigationAction {
    override fun execute(activity: Activity) {
        // A null current destination compares unequal, so navigation still runs in that case.
        if (activity.findNavController(R.id.nav_host_fragment).currentDestination?.id != R.id.homepageFragment) {
            activity.findNavController(R.id.nav_host_fragment).popBackStack(R.id.homepageFragment, false)
            activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_homepageFragment)
        }
    }
}

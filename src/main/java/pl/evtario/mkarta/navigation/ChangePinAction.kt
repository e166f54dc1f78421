/*
 * Opens the change PIN screen. Screens above any existing change PIN entry are popped first, and
 * then the global action navigates to it.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R

class ChangePinAction : NavigationAction {
    override fun execute(activity: Activity) {
        activity.findNavController(R.id.nav_host_fragment).popBackStack(R.id.changePinFragment, false)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_changePinFragment)
    }
}

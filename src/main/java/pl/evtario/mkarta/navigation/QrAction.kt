/*
 * Opens the QR screen. Screens above any existing QR entry are popped first, and then the global
 * action navigates there.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R

class QrAction : NavigationAction {
    override fun execute(activity: Activity) {
        activity.findNavController(R.id.nav_host_fragment).popBackStack(R.id.qrFragment, false)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_qrFragment)
    }
}

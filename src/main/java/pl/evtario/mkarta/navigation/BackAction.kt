/*
 * Returns to the previous screen by popping the top entry off the back stack of the activity's nav
 * host.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R

class BackAction : NavigationAction {

    override fun execute(activity: Activity) {
        val navController = activity.findNavController(R.id.nav_host_fragment)
        navController.popBackStack()
    }
}

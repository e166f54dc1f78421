/*
 * Pushes the discount filter screen on top of the current stack without popping anything first.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R

class DiscountFilterAction : NavigationAction {
    override fun execute(activity: Activity) {
        activity.findNavController(R.id.nav_host_fragment)
            .navigate(R.id.discountFilterFragment)
    }
}

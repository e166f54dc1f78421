/*
 * Pops back to an existing discount list entry, if there is one, and then navigates into the
 * discount sub-graph through its global action.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R

class DiscountListAction : NavigationAction {
    override fun execute(activity: Activity) {
        activity.findNavController(R.id.nav_host_fragment).popBackStack(R.id.discountListFragment, false)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_discount_sub_graph)
    }
}

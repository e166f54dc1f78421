/*
 * Opens the map for one discount, using the direction defined from the details screen.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.discount.DiscountDetailsFragmentDirections
import pl.evtario.mkarta.ui.discount.model.DiscountItem

class DiscountMapAction(val discount: DiscountItem) : NavigationAction {

    override fun execute(activity: Activity) {
        // The inclusive pop drops an earlier map entry, so maps for different discounts do not
        // stack up.
        activity.findNavController(R.id.nav_host_fragment).popBackStack(R.id.discountMapFragment, true)

        val action = DiscountDetailsFragmentDirections
            .actionDiscountDetailsFragmentToDiscountMapFragment(
                discount
            )

        activity.findNavController(R.id.nav_host_fragment).navigate(action)
    }
}

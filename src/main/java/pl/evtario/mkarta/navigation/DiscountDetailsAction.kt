/*
 * Opens the details screen for one discount, passing the item as a Safe Args argument.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.discount.DiscountListFragmentDirections
import pl.evtario.mkarta.ui.discount.model.DiscountItem

class DiscountDetailsAction(val discount: DiscountItem) : NavigationAction {

    override fun execute(activity: Activity) {
        // An inclusive pop removes an earlier details entry itself, so the previous details screen
        // does not stay under the new one.
        activity.findNavController(R.id.nav_host_fragment)
            .popBackStack(R.id.discountDetailsFragment, true)

        val action = DiscountListFragmentDirections
            .actionDiscountListFragmentToDiscountDetailsFragment(
                discount
            )

        activity.findNavController(R.id.nav_host_fragment).navigate(action)
    }
}

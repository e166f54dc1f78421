/*
 * Opens details for one transaction, passing the screen item through the global Safe Args
 * direction.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import androidx.navigation.findNavController
import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.transaction.TransactionDetailFragmentDirections
import pl.evtario.mkarta.ui.transaction.TransactionScreenItem

class TransactionDetailAction(val transaction: TransactionScreenItem) : NavigationAction {

    override fun execute(activity: Activity) {
        // This pop is not inclusive: an existing detail entry stays, and only the screens above it
        // are removed before the new detail is pushed.
        activity.findNavController(R.id.nav_host_fragment)
            .popBackStack(R.id.transactionDetailFragment, false)

        val action = TransactionDetailFragmentDirections
            .actionGlobalTransactionDetailFragment(transaction)

        activity.findNavController(R.id.nav_host_fragment).navigate(action)
    }
}

/*
 * Fills the transaction detail layout from the `discount` navigation argument. It shows the
 * merchant, the formatted date, the prices with and without discount, the discount value and a
 * discount type label. All views are written once in onViewCreated through handleViews.
 */
package pl.evtario.mkarta.ui.transaction

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import org.koin.android.ext.android.inject
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.calnovan.FormatUtil

class TransactionDetailFragment :
    BaseFragment(R.layout.fragment_transaction_details) {
    override val screenNameResId: Int = R.string.screen_name_discount_details

    /**
     * navArgs reads the fragment's arguments lazily on first access, so args must not be touched
     * before the arguments are set.
     */
    val args by navArgs<TransactionDetailFragmentArgs>()

    private val customNavigator: CustomNavigator by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        handleViews()
    }

    /**
     * requireView throws when there is no view, so this is only valid from onViewCreated until the
     * view is destroyed.
     */
    private fun handleViews() {
        requireView().findViewById<TextView>(R.id.salesPoint).text =
            args.discount.transaction.pos.merchantName

        requireView().findViewById<TextView>(R.id.date).text =
            FormatUtil.formatLong(args.discount.transaction.date)

        // The price with discount comes from valueAfter and the price without it from value, the
        // same fields the list row shows as cost and balance.
        requireView().findViewById<TextView>(R.id.priceWithDiscount).text =
            getString(
                R.string.price_format,
                args.discount.transaction.valueAfter
            )

        requireView().findViewById<TextView>(R.id.priceWithoutDiscount).text =
            getString(
                R.string.price_format,
                args.discount.transaction.value
            )

        // discountValue always uses the price format, even for the percentage type.
        requireView().findViewById<TextView>(R.id.discountValue).text =
            getString(
                R.string.price_format,
                args.discount.transaction.discountValue
            )

        // 1 = amount discount, 2 = percentage discount
        requireView().findViewById<TextView>(R.id.type).text =
            when (args.discount.transaction.discountType) {
                1 -> getString(R.string.amount)
                // Any type code other than 1 or 2 leaves the label blank.
                2 -> getString(R.string.percentage)
                else -> ""
            }

    }
}

/*
 * Shows the details of one discount passed in through navigation arguments. `onViewCreated` calls
 * `handleViews` after `super`, so the inflated view exists when it is read with `view!!`.
 * `handleViews` fills the text views from the discount and its point of sale, and hides each
 * optional row when its value is absent or not positive. It also wires a map button that passes
 * the same argument object to an injected navigator. `bindViewModel` runs last and currently has
 * an empty body.
 */
package pl.evtario.mkarta.ui.discount

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import org.koin.android.ext.android.inject
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.navigation.DiscountMapAction
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.calnovan.FormatUtil

class DiscountDetailsFragment : BaseFragment(R.layout.fragment_discount_details) {
    override val screenNameResId = R.string.screen_name_discount_details

    /**
     * Read lazily from the fragment's arguments; `args.discount` carries the discount itself plus
     * an optional distance.
     */
    val args: DiscountDetailsFragmentArgs by navArgs()

    private val customNavigator by inject<CustomNavigator>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun handleViews() {
        val discount = args.discount.discount

        view!!.findViewById<TextView>(R.id.title).text = discount.pos.posName
        // When the distance is null, the view stays visible but shows an empty string instead of
        // being hidden.
        view!!.findViewById<TextView>(R.id.distance).text = args.discount.distance?.let {
            FormatUtil.formatDistance(it)
        } ?: ""
        view!!.findViewById<TextView>(R.id.address).text = "${discount.pos.posCity}, ${discount.pos.posAddress}"
        view!!.findViewById<TextView>(R.id.name).text = discount.name
        // The description is shown only if it is non-null and not blank; null, empty or
        // whitespace-only text makes `takeIf` yield null, so the `run` branch hides the view.
        discount.description?.takeIf { it.isNotBlank() }?.also {
            view!!.findViewById<TextView>(R.id.description).text = discount.description
        }?: run {
            view!!.findViewById<TextView>(R.id.description).visibility = View.GONE
        }
        view!!.findViewById<TextView>(R.id.dateFrom).text = FormatUtil.format(discount.from)
        view!!.findViewById<TextView>(R.id.dateTo).text = FormatUtil.format(discount.to)

        // Period codes: 1 daily, 2 weekly, 3 monthly, 4 quarterly, 5 annual
        when (discount.period) {
            // For a period code outside 1 to 5, no branch runs and the period view keeps whatever
            // text it already had.
            1 -> {
                view!!.findViewById<TextView>(R.id.period).text = resources.getString(R.string.daily)
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.period).text = resources.getString(R.string.weekly)
            }
            3 -> {
                view!!.findViewById<TextView>(R.id.period).text = resources.getString(R.string.monthly)
            }
            4 -> {
                view!!.findViewById<TextView>(R.id.period).text = resources.getString(R.string.quarterly)
            }
            5 -> {
                view!!.findViewById<TextView>(R.id.period).text= resources.getString(R.string.annual)
            }
        }

        // Discount type codes: 1 fixed amount, 2 percentage
        when (discount.discountType) {
            // For a type code other than 1 or 2, neither the type label nor the value text is set.
            1 -> {
                view!!.findViewById<TextView>(R.id.type).text = resources.getString(R.string.amount)

                // The amount goes through the `price_format` string resource, while a percentage
                // uses `FormatUtil.formatPercent` on the same field.
                view!!.findViewById<TextView>(R.id.valueOrPercen).text = getString(
                    R.string.price_format,
                    discount.discountValue
                )
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.type).text = resources.getString(R.string.percentage)

                view!!.findViewById<TextView>(R.id.valueOrPercen).text = FormatUtil.formatPercent(
                    (discount.discountValue)
                )
            }
        }

        // A count of 0 or less hides the value, hint and divider together; the text below is still
        // assigned even when hidden.
        if (discount.count<=0) {
            view!!.findViewById<TextView>(R.id.count).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.countHint).visibility = View.GONE
            view!!.findViewById<View>(R.id.countLine).visibility = View.GONE
        }
        view!!.findViewById<TextView>(R.id.count).text = discount.count.toString()

        // Only null hides the category row; an empty name would still show the row with blank
        // text.
        if (discount.categoryName == null) {
            view!!.findViewById<TextView>(R.id.category).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.categoryHint).visibility = View.GONE
            view!!.findViewById<View>(R.id.categoryLine).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.category).text = discount.categoryName
        }

        // A missing or non-positive maximum hides its row, but the formatted text is set
        // afterwards either way.
        if(discount.discountMax==null || discount.discountMax <= 0f) {
            view!!.findViewById<TextView>(R.id.maxValue).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.maxValueHint).visibility = View.GONE
            view!!.findViewById<View>(R.id.maxValueLine).visibility = View.GONE
        }
        view!!.findViewById<TextView>(R.id.maxValue).text = getString(
            R.string.price_format, discount.discountMax
        )

        // The map button is visible only when the point of sale reports a location.
        view!!.findViewById<TextView>(R.id.showOnMap).visibility = if(!discount.pos.hasLocation) View.GONE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.showOnMap).setOnClickListener {
            // Passes the whole argument object, including the distance, into the map action rather
            // than just the discount.
            customNavigator.execute(DiscountMapAction(args.discount))
        }
    }

    /**
     * Called after `handleViews`; it currently does nothing.
     */
    private fun bindViewModel() {

    }
}

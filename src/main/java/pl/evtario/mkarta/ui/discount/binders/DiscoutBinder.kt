/*
 * Fills a list_item_discout row from a DiscountItem: name, merchant, a "city, address" line, a
 * short date range, and optional category and distance labels. The value is formatted by discount
 * type, and tapping the row passes the bound item to discountsOnClick.
 */
package pl.evtario.mkarta.ui.discount.binders

import android.view.View
import android.widget.TextView

import com.hftopto.genericadapter.GenericViewBinder

import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.discount.model.DiscountItem
import pl.calnovan.FormatUtil

class DiscoutBinder(
    private val discountsOnClick: ((DiscountItem) -> Unit)
) : GenericViewBinder<DiscountItem>(
    R.layout.list_item_discout, DiscountItem::class,
    { holder, it ->
        holder.itemView.findViewById<TextView>(R.id.title).text = it.discount.name
        holder.itemView.findViewById<TextView>(R.id.name).text = it.discount.pos.merchantName
        /**
         * The city and street are joined with a comma, so "Gdańsk" and "Długa 5" give "Gdańsk,
         * Długa 5".
         */
        holder.itemView.findViewById<TextView>(R.id.address).text =
            it.discount.pos.posCity + ", " + it.discount.pos.posAddress

        /**
         * Both branches set visibility because the same row view may be bound again for another
         * item, and a label hidden earlier must be shown again.
         */
        if (it.discount.categoryName != null) {
            holder.itemView.findViewById<TextView>(R.id.category).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.category).text = it.discount.categoryName
        } else
            holder.itemView.findViewById<TextView>(R.id.category).visibility = View.GONE

        holder.itemView.findViewById<TextView>(R.id.date).text =
            FormatUtil.formatShort(it.discount.from) + " - " + FormatUtil.formatShort(it.discount.to)

        if (it.distance != null) {
            holder.itemView.findViewById<TextView>(R.id.distance).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.distance).text = FormatUtil.formatDistance(it.distance)
        } else
            holder.itemView.findViewById<TextView>(R.id.distance).visibility = View.GONE

        /**
         * Each bind replaces the listener, so a click reports the item now shown rather than one
         * bound earlier.
         */
        holder.itemView.setOnClickListener { _ ->
            discountsOnClick.invoke(it)
        }

        // 1 = fixed amount, 2 = percentage
        when (it.discount.discountType) {
            1 -> holder.itemView.findViewById<TextView>(R.id.value).text =
                holder.itemView.context.getString(R.string.price_format, it.discount.discountValue)
            2 ->
                holder.itemView.findViewById<TextView>(R.id.value).text = FormatUtil.formatPercent(it.discount.discountValue)
        }
    })

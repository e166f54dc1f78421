/*
 * Shows a FilterValue threshold as a checkbox in the row layout used for categories. The amount,
 * formatted by filter type, is wrapped in the filter_over string, and a tap passes the item to
 * filterOnClick.
 */
package pl.evtario.mkarta.ui.discount.binders

import android.widget.CheckBox

import com.hftopto.genericadapter.GenericViewBinder

import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.discount.model.FilterType
import pl.evtario.mkarta.ui.discount.model.FilterValue
import pl.calnovan.FormatUtil

class FilterValueBinder(private val filterOnClick: ((FilterValue) -> Unit)) : GenericViewBinder<FilterValue>(R.layout.list_item_filter_value, FilterValue::class, { holder, it ->
    holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = it.isChecked

    /**
     * This when has no else, so VALUE and PERCENT cover every filter type: VALUE uses the
     * price_format resource and PERCENT uses FormatUtil.formatPercent.
     */
    val value = when(it.filterType){
        FilterType.VALUE -> holder.itemView.context.getString(R.string.price_format, it.value)
        FilterType.PERCENT -> FormatUtil.formatPercent(it.value)
    }

    holder.itemView.findViewById<CheckBox>(R.id.checkbox).text = holder.itemView.context.getString(R.string.filter_over, value)

    holder.itemView.findViewById<CheckBox>(R.id.checkbox).setOnClickListener(
            { _ ->
                filterOnClick.invoke(it)
            }
    )

})

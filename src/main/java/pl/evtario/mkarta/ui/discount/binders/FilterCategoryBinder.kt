/*
 * Shows a FilterCategory as a checkbox labelled with the category name and checked from isChecked.
 * A tap hands the item to filterOnClick, and the binder never writes isChecked back.
 */
package pl.evtario.mkarta.ui.discount.binders

import android.widget.CheckBox

import com.hftopto.genericadapter.GenericViewBinder

import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.discount.model.FilterCategory

class FilterCategoryBinder(private val filterOnClick: ((FilterCategory) -> Unit)) :
    GenericViewBinder<FilterCategory>(R.layout.list_item_filter_value, FilterCategory::class,
    { holder, it ->
        holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = it.isChecked

        holder.itemView.findViewById<CheckBox>(R.id.checkbox).text = it.category.name

        holder.itemView.findViewById<CheckBox>(R.id.checkbox).setOnClickListener { _ ->
            filterOnClick(it)
        }
    })

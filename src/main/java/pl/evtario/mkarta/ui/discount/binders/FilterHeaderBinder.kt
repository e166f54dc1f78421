/*
 * Puts a FilterHeader's title into the title TextView of a list_item_filter_header row, with no
 * click handling.
 */
package pl.evtario.mkarta.ui.discount.binders

import android.widget.TextView

import com.hftopto.genericadapter.GenericViewBinder

import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.discount.model.FilterHeader

class FilterHeaderBinder : GenericViewBinder<FilterHeader>(R.layout.list_item_filter_header, FilterHeader::class, { holder, it ->
    holder.itemView.findViewById<TextView>(R.id.title).text = it.title
})

/*
 * Feeds CardScreenItem rows to a RecyclerView, inflating list_card_item for each holder and
 * passing one shared listener to every bound row. Items sit in a private mutable list that changes
 * only through setData, removeItem and addItem, and each of these refreshes the whole list.
 */
package pl.evtario.mkarta.ui.homepage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import pl.evtario.mkarta.R

class CardsAdapter(
        private val context: Context,
        private val longPressListener: CardViewHolder.LongPressListener
) : RecyclerView.Adapter<CardViewHolder>() {
    private var items: MutableList<CardScreenItem>

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bindCard(items[position], longPressListener)
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): CardViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.list_card_item, parent, false)
        return CardViewHolder(view)
    }

    /**
     * Ids equal positions, so after a removal every later row's id shifts.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Copies the elements and keeps no reference to the caller's list.
     */
    fun setData(items: List<CardScreenItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun removeItem(cardScreenItem: CardScreenItem) {
        // Matches by data-class equality and drops only the first equal item; a missing item
        // changes nothing but still refreshes.
        items.remove(cardScreenItem)
        notifyDataSetChanged()
    }

    fun addItem(cardScreenItem: CardScreenItem) {
        items.add(cardScreenItem)
        notifyDataSetChanged()
    }

    init {
        items = emptyList<CardScreenItem>().toMutableList()
    }
}

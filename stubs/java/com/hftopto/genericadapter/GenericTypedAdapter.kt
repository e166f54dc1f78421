// Stand-in for com.hftopto.genericadapter (not served by any registry): written from this app's callers.
package com.hftopto.genericadapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a list of [V] with one binder per item class; the view type is the binder's index.
 */
class GenericTypedAdapter<V : Any>(
    vararg binders: GenericViewBinder<out V>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val binders: List<GenericViewBinder<out V>> = binders.toList()

    private var items: List<V> = emptyList()

    val data: List<V>
        get() = items

    fun setData(newData: List<V>) {
        items = newData
        notifyDataSetChanged()
    }

    /**
     * The callback reads [data] as the old list, so the diff is computed before the swap.
     */
    fun setDataWithAnimations(newData: List<V>, detectMoves: Boolean, diffCallback: DiffUtil.Callback) {
        val diff = DiffUtil.calculateDiff(diffCallback, detectMoves)
        items = newData
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val index = binders.indexOfFirst { it.dataClass.java.isInstance(item) }
        check(index >= 0) { "No binder for ${item.javaClass.name}" }
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        binders[viewType].createViewHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (binders[holder.itemViewType] as GenericViewBinder<V>).bind(holder, items[position])
    }
}

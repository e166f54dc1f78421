// Stand-in for com.hftopto.genericadapter (not served by any registry): written from this app's callers.
package com.hftopto.genericadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

/**
 * Binds items of [dataClass] into rows inflated from [layout]. Binders pass either a lambda with
 * the holder as receiver, `{ item -> itemView… }`, or a two-parameter lambda,
 * `{ holder, item -> … }`, which goes to the secondary constructor.
 */
open class GenericViewBinder<T : Any>(
    @LayoutRes val layout: Int,
    val dataClass: KClass<T>,
    private val viewBinder: RecyclerView.ViewHolder.(T) -> Unit
) {

    constructor(@LayoutRes layout: Int, dataClass: KClass<T>, bind: BindFn<T>) :
        this(layout, dataClass, { item -> bind.bind(this, item) })

    fun interface BindFn<T> {
        fun bind(holder: RecyclerView.ViewHolder, item: T)
    }

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    fun bind(holder: RecyclerView.ViewHolder, item: T) {
        holder.viewBinder(item)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}

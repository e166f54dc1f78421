/*
 * Binds one message thread into a list row, showing its name, formatted date and an unread marker,
 * and passes taps on the row to the callback supplied by the owner.
 */
package pl.evtario.mkarta.ui.message

import android.view.View
import android.widget.TextView
import com.hftopto.genericadapter.GenericViewBinder
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.Thread
import pl.calnovan.FormatUtil

class ThreadsBinder(
    private val threadOnClick: (Thread) -> Unit
) : GenericViewBinder<Thread>(R.layout.list_item_threads, Thread::class, { holder, item ->
    if (item.read) {
        // INVISIBLE keeps the marker's space, so read and unread rows line up the same.
        holder.itemView.findViewById<View>(R.id.unreadedMsg).visibility = View.INVISIBLE
    } else {
        holder.itemView.findViewById<View>(R.id.unreadedMsg).visibility = View.VISIBLE
    }
    holder.itemView.findViewById<TextView>(R.id.body).text = item.name
    holder.itemView.findViewById<TextView>(R.id.date).text = FormatUtil.format(item.date)
    holder.itemView.setOnClickListener {
        threadOnClick(item)
    }
})

/*
 * Binds one chat message into a list row, filling in the send date, send hour and text. Where the
 * row sits and which bubble it uses depend on who sent it: the user's messages go to the right
 * with the user background, and all others go to the left with the default one.
 */
package pl.evtario.mkarta.ui.message

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.hftopto.genericadapter.GenericViewBinder
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.Message
import pl.calnovan.FormatUtil

class MessagesBinder : GenericViewBinder<Message>(R.layout.list_item_messages, Message::class, { holder, item ->
    holder.itemView.findViewById<TextView>(R.id.date).text = FormatUtil.format(item.sendDate)
    holder.itemView.findViewById<TextView>(R.id.hour).text = FormatUtil.formatHour(item.sendDate)
    holder.itemView.findViewById<TextView>(R.id.message).text = item.text
    /**
     * Rows are recycled, so both branches set the bias and the background every time; otherwise a
     * reused row keeps the previous message's side.
     */
    if (item.isFromUser) {
        (holder.itemView.findViewById<TextView>(R.id.message).layoutParams as ConstraintLayout.LayoutParams).apply {
            horizontalBias = 1f // Here you decide the view position (left, center, right)
        }.also {
            // Assigning the params back makes the view request a new layout, so the changed bias
            // takes effect.
            holder.itemView.findViewById<TextView>(R.id.message).layoutParams = it
        }
        holder.itemView.findViewById<TextView>(R.id.message).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.background_message_user)
    }else {
        (holder.itemView.findViewById<TextView>(R.id.message).layoutParams as ConstraintLayout.LayoutParams).apply {
            horizontalBias = 0f // Here you decide the view position (left, center, right)
        }.also {
            holder.itemView.findViewById<TextView>(R.id.message).layoutParams = it
        }
        holder.itemView.findViewById<TextView>(R.id.message).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.background_message)
    }
})

/*
 * Binds a TransactionScreenItem to a list_item_transaction row for the generic adapter. Tapping
 * the row passes the item to the callback. The row shows the merchant name, the formatted date,
 * valueAfter as the cost and value as a struck-through balance.
 */
package pl.evtario.mkarta.ui.transaction

import android.graphics.Paint
import android.widget.TextView
import com.hftopto.genericadapter.GenericViewBinder
import pl.evtario.mkarta.R
import pl.calnovan.FormatUtil

class TransactionBinder(private val transactionsOnClick: (TransactionScreenItem) -> Unit) :
    GenericViewBinder<TransactionScreenItem>(
        R.layout.list_item_transaction,
        TransactionScreenItem::class,
        { vh, item ->
            vh.itemView.setOnClickListener {
                transactionsOnClick(item)
            }
            vh.itemView.findViewById<TextView>(R.id.title).text =
                item.transaction.pos.merchantName
            /**
             * valueAfter is what the detail screen labels the price with discount.
             */
            vh.itemView.findViewById<TextView>(R.id.cost).text =
                vh.itemView.context.getString(R.string.price_format, item.transaction.valueAfter)

            vh.itemView.findViewById<TextView>(R.id.date).text =
                FormatUtil.formatLong(item.transaction.date)

            vh.itemView.findViewById<TextView>(R.id.balance).apply {
                text =
                    vh.itemView.context.getString(R.string.price_format, item.transaction.value)
                // OR adds the strike-through and keeps the flags the view already has.
                this.paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

        }
    )

/*
 * Binds each MyShares item to a list_item_my_shares row with the person's full name, a share
 * button and a status label.
 */
package pl.evtario.mkarta.ui.share

import android.widget.Button
import android.widget.TextView
import com.hftopto.genericadapter.GenericViewBinder
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.MyShares

class MySharesBinder(private val cardOnClick: (MyShares) -> Unit) : GenericViewBinder<MyShares>(
    R.layout.list_item_my_shares,
    MyShares::class,
    viewBinder = { item ->
        itemView.findViewById<TextView>(R.id.nameSurname).text =
            item.name + " " + item.surname
        itemView.findViewById<Button>(R.id.shareCardButton).setOnClickListener {
            // The caller's lambda gets the whole item, so it decides what sharing does.
            cardOnClick(item)
        }

        when (item.status) {
            // Status 1 shows the waiting text and 2 shows the shared text. Any other value leaves
            // the info text as it already was.
            1 -> itemView.findViewById<TextView>(R.id.info).text =
                itemView.context.getString(R.string.waiting)

            2 -> itemView.findViewById<TextView>(R.id.info).text =
                itemView.context.getString(R.string.shared)
        }
    }
)

/*
 * Binds an Agreement to a list row by showing its description (prefixed with an asterisk when
 * mandatory) and its link. It also sets the checkbox from the item's check flag and sends later
 * user toggles, with the item, to the constructor callback.
 */
package pl.evtario.mkarta.ui.login

import android.os.Build
import android.text.Layout.JUSTIFICATION_MODE_INTER_WORD
import android.widget.CheckBox
import android.widget.TextView
import com.hftopto.genericadapter.GenericViewBinder
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.Agreement

class AgreementBinder(onAgreementCheckedChanged: (Boolean, Agreement) -> Unit) :
    GenericViewBinder<Agreement>(R.layout.list_item_agreement, Agreement::class, { item ->
        itemView.findViewById<TextView>(R.id.text).text = if (item.mandatory) "* ${item.description}" else item.description
        itemView.findViewById<TextView>(R.id.link).text = item.link
        // The previous item's listener is removed first, so setting the state does not report it.
        itemView.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
        itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = item.check

        /**
         * The listener captures this row's item, so a recycled row reports the agreement it
         * currently shows.
         */
        itemView.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
            onAgreementCheckedChanged.invoke(isChecked, item)
        }
        /**
         * Inter-word justification exists only from Android O, so older versions keep the default
         * alignment.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        itemView.findViewById<TextView>(R.id.text).justificationMode = JUSTIFICATION_MODE_INTER_WORD
    })

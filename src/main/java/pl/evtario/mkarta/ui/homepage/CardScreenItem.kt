/*
 * Pairs a ShareListItem with an index that selects the card's drawable.
 */
package pl.evtario.mkarta.ui.homepage

import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.ShareListItem

data class CardScreenItem(
        val data: ShareListItem,
        val index: Int
) {
    val drawableResource: Int
        get() = when (index) {
            1 -> R.drawable.karta_1
            2 -> R.drawable.karta_2
            3 -> R.drawable.karta_3
            4 -> R.drawable.karta_4
            else -> R.drawable.karta_0
        }
}

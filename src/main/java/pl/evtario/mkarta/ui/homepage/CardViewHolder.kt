/*
 * Binds one card row to its views: the formatted card number, the card image, an owner label and
 * an inactive mask. The init block looks up the views and makes the whole row clickable. bindCard
 * stores the item and the listener, so a later tap can report that item.
 */
package pl.evtario.mkarta.ui.homepage

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import pl.evtario.mkarta.R

class CardViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
    private var owner: TextView?
    private var cardNr: TextView?
    private var inactiveMask: View?
    private var image: ImageView?
    private var cardScreenItem: CardScreenItem? = null
    private var longPressListener: LongPressListener? = null
    /**
     * A plain click, not a long press, calls onLongPressed; before bindCard the listener is null,
     * so nothing is called.
     */
    override fun onClick(v: View) {
        longPressListener?.onLongPressed(cardScreenItem)
    }

    fun bindCard(cardScreenItem: CardScreenItem, longPressListener: LongPressListener) {
        this.cardScreenItem = cardScreenItem
        this.longPressListener = longPressListener
        cardNr?.text = cardScreenItem.data.card.cardNumberFormatted
        image?.setImageResource(cardScreenItem.drawableResource)
        // An owner's card shows a fixed label in white; any other card shows the citizen's name
        // and surname in connectedCardTextColor.
        if (cardScreenItem.data.card.isOwner) {
            owner?.text = cardNr?.context?.getString(R.string.owner_card)
            cardNr?.context?.let { context ->
                owner?.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        } else {
            owner?.text = cardScreenItem.data.citizen.name + " " + cardScreenItem.data.citizen.surname
            cardNr?.context?.let { context ->
                owner?.setTextColor(ContextCompat.getColor(context, R.color.connectedCardTextColor))
            }
        }
        // Status 2 shows the mask and every other status hides it, so a recycled row never keeps
        // an old mask.
        inactiveMask?.visibility = if (cardScreenItem.data.card.status == 2) View.VISIBLE else View.GONE
    }

    interface LongPressListener {
        fun onLongPressed(cardScreenItem: CardScreenItem?)
    }

    init {
        v.setOnClickListener(this)
        owner = v.findViewById(R.id.itsOwner)
        cardNr = v.findViewById(R.id.cardNr)
        inactiveMask = v.findViewById(R.id.inactiveMask)
        image = v.findViewById(R.id.image)
    }
}

/*
 * Tells DiffUtil how an old and a new list of transaction rows differ. Item identity, content
 * sameness and the change payload are each worked out from the two lists captured in the
 * constructor.
 */
package pl.evtario.mkarta.ui.transaction

import androidx.recyclerview.widget.DiffUtil

class TransactionsDiffCallback(
    private val oldList: List<TransactionScreenItem>,
    private val newList: List<TransactionScreenItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Identity needs full data-class equality, so any changed field makes DiffUtil treat the row
     * as removed and reinserted.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].javaClass == newList[newItemPosition].javaClass &&
                oldList[oldItemPosition] == newList[newItemPosition]

    /**
     * Two rows count as unchanged when their dates match, even if amounts differ.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].transaction.date == newList[newItemPosition].transaction.date

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        if (oldList[oldItemPosition] != newList[newItemPosition]) {
            return Any()
        }
        return null
    }
}

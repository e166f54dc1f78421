/*
 * Shows a bottom menu whose buttons come from an inflated layout and keeps exactly one of them
 * marked as selected. A click reports the button id through onClicked and then selects that
 * button, while assigning selectedItemId from code re-marks the children without calling
 * onClicked. The selected id survives state saving in a SavedState parcel, and the children's own
 * saved state is skipped. setBadges sets the messages badge text and shows or hides the badge.
 */
package pl.evtario.mkarta.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.TextView
import pl.evtario.mkarta.R

class BottomMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    /**
     * Every assignment, including a restore, refreshes which child is marked selected.
     */
    var selectedItemId = 0
        set(value) {
            field = value
            updateView()
        }
    private val circleSize = 1f
    private val animScaleUp = ScaleAnimation(
        0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        fillAfter = true
        duration = 200L
    }
    private val animScaleDown = ScaleAnimation(
        1F, 0.3F, 1F, 0.3F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        fillAfter = true
        duration = 200L
    }

    /**
     * Each direct child of the inflated layout acts as a menu button identified by its view id.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_menu, this, true)
        for (i in 0 until childCount) {
            val currentChild = getChildAt(i)
            // onClicked runs before the selection changes, so during the callback selectedItemId
            // still holds the previous button.
            currentChild.setOnClickListener { view ->
                onClicked(view.id)
                selectedItemId = view.id
            }
        }
        // Default selection when the view is built.
        selectedItemId = R.id.cardButton
    }

    /**
     * The host replaces this; listeners read it at click time, so assigning it after construction
     * is enough.
     */
    var onClicked: (buttonId: Int) -> Unit = {}
    private fun updateView() {
        for (i in 0 until childCount) {
            // Only the child whose id equals selectedItemId is selected; if no id matches, none
            // is.
            getChildAt(i).apply {
                isSelected = selectedItemId == id
            }
        }
    }

    // Children are not saved separately; the selection is kept in this view's own state.
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    /**
     * Android saves state only for views that have an id, so this runs only when the menu has one.
     */
    override fun onSaveInstanceState(): Parcelable {
        val savedState = SavedState(super.onSaveInstanceState())
        savedState.selectedItemId = selectedItemId
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Parcelables of another type are passed to the parent unchanged.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        selectedItemId = state.selectedItemId
    }

    fun setBadges(text: String) {
        findViewById<TextView>(R.id.messagesBadge).text = text
        // Empty text hides the badge; any other text shows it.
        if (text.isEmpty()) {
            findViewById<TextView>(R.id.messagesBadge).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.messagesBadge).visibility = View.VISIBLE
        }
    }

    /**
     * Parcel layout: the parent's state first, then one int, so the Parcel constructor reads in
     * the same order that writeToParcel writes.
     */
    class SavedState : BaseSavedState {
        var selectedItemId = 0

        constructor(source: Parcel) : super(source) {
            selectedItemId = source.readInt()
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(selectedItemId)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is the field Android looks up when
             * it rebuilds a Parcelable.
             */
            @kotlin.jvm.JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}

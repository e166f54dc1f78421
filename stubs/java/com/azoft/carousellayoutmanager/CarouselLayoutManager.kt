// Stand-in for com.azoft.carousellayoutmanager (not served by any registry): written from this app's callers.
package com.azoft.carousellayoutmanager

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Lays items of equal size out along one axis, the item at the scroll position in the middle and
 * up to maxVisibleItems on each side, one item size apart. The post-layout listener then scales
 * and moves each child by its distance from the centre. With circleLayout the positions wrap
 * around, so the list has no ends.
 *
 * Children are added nearest first, so child 0 is the centred item, and drawn in reverse, so the
 * centred item is on top.
 */
class CarouselLayoutManager(
    private val orientation: Int,
    private val circleLayout: Boolean
) : RecyclerView.LayoutManager() {

    interface PostLayoutListener {
        fun transformChild(child: View, itemPositionToCenterDiff: Float, orientation: Int): ItemTransformation
    }

    private val vertical = orientation == VERTICAL
    private var maxVisibleItems = 2
    private var postLayoutListener: PostLayoutListener? = null

    /** Size of one item along the scroll axis, measured from the first item on layout. */
    private var itemSize = 0

    /** Scroll position in pixels; offset / itemSize is the (fractional) centred position. */
    private var offset = 0
    private var pendingPosition = RecyclerView.NO_POSITION

    fun setMaxVisibleItems(maxVisibleItems: Int) {
        this.maxVisibleItems = maxVisibleItems
        requestLayout()
    }

    fun setPostLayoutListener(postLayoutListener: PostLayoutListener) {
        this.postLayoutListener = postLayoutListener
        requestLayout()
    }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )

    override fun canScrollVertically() = vertical

    override fun canScrollHorizontally() = !vertical

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.setChildDrawingOrderCallback { childCount, i -> childCount - 1 - i }
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        view.setChildDrawingOrderCallback(null)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (state.itemCount == 0) {
            recycleScrap(recycler)
            return
        }
        val probe = recycler.getViewForPosition(0)
        addView(probe)
        measureChildWithMargins(probe, 0, 0)
        itemSize = (if (vertical) getDecoratedMeasuredHeight(probe) else getDecoratedMeasuredWidth(probe))
            .coerceAtLeast(1)
        detachAndScrapView(probe, recycler)
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * itemSize
            pendingPosition = RecyclerView.NO_POSITION
        }
        offset = normalized(offset)
        fill(recycler)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dy, recycler)

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dx, recycler)

    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        if (itemSize == 0 || itemCount == 0) return
        var delta = normalized(position * itemSize) - offset
        if (circleLayout) {
            // Takes the shorter way round.
            val total = itemCount * itemSize
            if (delta > total / 2) delta -= total
            if (delta < -total / 2) delta += total
        }
        if (vertical) recyclerView.smoothScrollBy(0, delta) else recyclerView.smoothScrollBy(delta, 0)
    }

    /** Adapter position of the item nearest to the centre. */
    internal fun centerItemPosition(): Int {
        if (itemSize == 0 || itemCount == 0) return 0
        return Math.floorMod((offset.toFloat() / itemSize).roundToInt(), itemCount)
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        if (itemSize == 0 || itemCount == 0 || childCount == 0) return 0
        val newOffset = normalized(offset + delta)
        val consumed = if (circleLayout) delta else newOffset - offset
        offset = newOffset
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
        return consumed
    }

    /** Wraps the offset into one round with circleLayout, or clamps it to the ends without. */
    private fun normalized(value: Int): Int {
        val last = (itemCount - 1) * itemSize
        return if (circleLayout) Math.floorMod(value, last + itemSize) else value.coerceIn(0, last)
    }

    private fun fill(recycler: RecyclerView.Recycler) {
        val count = itemCount
        val center = offset.toFloat() / itemSize
        val centerIndex = center.roundToInt()
        val used = HashSet<Int>()
        val slots = (centerIndex - maxVisibleItems..centerIndex + maxVisibleItems)
            .sortedBy { abs(it - center) }
        for (slot in slots) {
            val position = if (circleLayout) Math.floorMod(slot, count) else slot
            // Without circleLayout slots past the ends stay empty; with few items each position
            // is shown once, in its slot nearest the centre.
            if (position !in 0 until count || !used.add(position)) continue
            layoutChild(recycler.getViewForPosition(position), slot - center)
        }
        recycleScrap(recycler)
    }

    private fun layoutChild(child: View, diff: Float) {
        addView(child)
        measureChildWithMargins(child, 0, 0)
        val width = getDecoratedMeasuredWidth(child)
        val height = getDecoratedMeasuredHeight(child)
        val shift = (diff * itemSize).roundToInt()
        var left = paddingLeft + (this.width - paddingLeft - paddingRight - width) / 2
        var top = paddingTop + (this.height - paddingTop - paddingBottom - height) / 2
        if (vertical) top += shift else left += shift
        layoutDecoratedWithMargins(child, left, top, left + width, top + height)

        val transformation = postLayoutListener?.transformChild(child, diff, orientation)
        child.scaleX = transformation?.scaleX ?: 1f
        child.scaleY = transformation?.scaleY ?: 1f
        child.translationX = transformation?.translationX ?: 0f
        child.translationY = transformation?.translationY ?: 0f
    }

    private fun recycleScrap(recycler: RecyclerView.Recycler) {
        for (holder in recycler.scrapList.toList()) {
            recycler.recycleView(holder.itemView)
        }
    }

    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
        const val VERTICAL = RecyclerView.VERTICAL
    }
}

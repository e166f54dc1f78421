// Stand-in for com.azoft.carousellayoutmanager (not served by any registry): written from this app's callers.
package com.azoft.carousellayoutmanager

import androidx.recyclerview.widget.RecyclerView

/**
 * When scrolling stops, scrolls a CarouselLayoutManager so the nearest item sits in the centre.
 * Settling ends in another idle state, where the item is already centred and nothing moves.
 */
class CenterScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val layoutManager = recyclerView.layoutManager as? CarouselLayoutManager ?: return
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.itemCount > 0) {
            recyclerView.smoothScrollToPosition(layoutManager.centerItemPosition())
        }
    }
}

// Stand-in for com.azoft.carousellayoutmanager (not served by any registry): written from this app's callers.
package com.azoft.carousellayoutmanager

/**
 * Scale and translation that CarouselLayoutManager applies to a laid-out child.
 */
class ItemTransformation(
    val scaleX: Float,
    val scaleY: Float,
    val translationX: Float,
    val translationY: Float
)

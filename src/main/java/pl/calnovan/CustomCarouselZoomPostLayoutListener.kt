/*
 * Carousel post-layout transform that scales each item down by its distance from the center and
 * offsets every off-center item by a negative amount tied to the height it lost.
 */
package pl.calnovan

import android.view.View
import com.azoft.carousellayoutmanager.CarouselLayoutManager
import com.azoft.carousellayoutmanager.ItemTransformation
import kotlin.math.abs
import kotlin.math.atan

class CustomCarouselZoomPostLayoutListener : CarouselLayoutManager.PostLayoutListener {
    override fun transformChild(
        child: View,
        itemPositionToCenterDiff: Float,
        orientation: Int
    ): ItemTransformation {
        // Full size at the center: a diff of 0 gives 2*(1-atan(1)*2/π)=1.0, and a diff of 3 gives
        // 2*(1-atan(2)*2/π), about 0.59.
        val scale = (2 * (-atan(abs(itemPositionToCenterDiff / 3) + 1.0) * 2 / Math.PI + 1)).toFloat()
        val scaledHeight = child.measuredHeight * (1 - scale)

        val scaleSpace = scaledHeight * SPACE_TO_SCALING_FACTOR
        val normalizer =
            -abs(Math.signum(itemPositionToCenterDiff) * scaleSpace)

        return ItemTransformation(scale, scale, 0f, normalizer)
    }

    companion object {
        private const val SPACE_TO_SCALING_FACTOR = 0.7f
    }
}

package pl.calnovan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Draws a view that is not attached anywhere into a bitmap of its natural size. The view is
 * measured and laid out first, so its children's sizes and positions can be read afterwards.
 */
fun createBitmapFromView(context: Context, view: View): Bitmap {
    val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    view.measure(unspecified, unspecified)
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    // A bitmap needs at least one pixel on each side.
    val bitmap = Bitmap.createBitmap(
        view.measuredWidth.coerceAtLeast(1),
        view.measuredHeight.coerceAtLeast(1),
        Bitmap.Config.ARGB_8888
    )
    view.draw(Canvas(bitmap))
    return bitmap
}

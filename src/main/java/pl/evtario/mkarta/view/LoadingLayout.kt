package pl.evtario.mkarta.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Overlay with a centred progress bar on a translucent background. It is hidden (GONE) until
 * setLoading(true), and while shown it takes the touches meant for the views below.
 */
class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        setBackgroundColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF))
        isClickable = true
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = GONE
    }

    fun setLoading(loading: Boolean) {
        visibility = if (loading) VISIBLE else GONE
    }
}

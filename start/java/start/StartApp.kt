/*
 * Each activity is created, started, resumed and made visible, and then the main looper runs for a
 * while. The intent that activity started, if any, becomes the next activity to build. When no
 * activity starts another, the last one's decor view is drawn into a bitmap and walked for its
 * visible text.
 */
package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stub.api.ApiStub
import stub.keystore.AndroidKeyStoreProvider
import java.io.File

/**
 * The start command (not a test): starts the API stand-in, launches the app's launcher activity
 * under Robolectric with the real App, follows the activities it starts, prints the screen reached
 * and writes its screenshot to target/screen.png. Run through JUnitCore (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AndroidKeyStoreProvider.install()
        val server = ApiStub.start(ApiStub.findProjectRoot())
        val context = RuntimeEnvironment.getApplication()
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className) as Class<Activity>, intent
            ).setup().visible().get()
            settle()
            // nextStartedActivity takes each started intent once, so a screen that starts nothing
            // ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
        val root = activity!!.window.decorView
        println("Screen: " + activity.javaClass.name)
        texts(root).forEach { println("  " + it) }
        // The bitmap uses the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + File("target/screen.png").absolutePath)
        server.stop()
    }

    /**
     * This idles the main looper twenty times with 100 ms pauses, about two seconds, so answers
     * coming from other threads can reach the main thread.
     */
    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    /**
     * A hidden view gives nothing for its whole subtree, and blank texts are dropped. Children are
     * visited in index order, so the texts come out in view-tree order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

package pl.evtario.mkarta

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.api.ApiStub
import stub.keystore.AndroidKeyStoreProvider

/**
 * Runs the real App (Koin modules, repositories, Retrofit) against the API stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ApiStub

    @Before
    fun startServer() {
        AndroidKeyStoreProvider.install()
        server = ApiStub.start(ApiStub.findProjectRoot())
    }

    @After
    fun stopAll() {
        stopKoin()
        server.stop()
    }

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("condition not met in time", condition())
    }
}

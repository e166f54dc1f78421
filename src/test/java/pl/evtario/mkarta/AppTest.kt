package pl.evtario.mkarta

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.main.MainActivity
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
import java.io.File
import java.nio.file.Files

/**
 * Runs the real App (Koin modules, repositories, Retrofit) against the API stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ApiStub

    @Before
    fun startServer() {
        AndroidKeyStoreProvider.install()
        // Play services reads the app's meta-data once per process, on whichever thread asks first;
        // asked here, it is not read late by the location thread of a test that has already ended.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication())
        server = ApiStub.start(ApiStub.findProjectRoot())
    }

    @After
    fun stopAll() {
        stopKoin()
        server.stop()
    }

    /** Restarts the API stand-in on a copy of its data with [edit] applied. */
    fun restartServerWith(edit: (String) -> String) {
        val project = ApiStub.findProjectRoot()
        val root = Files.createTempDirectory("stub").toFile()
        File(project, "src/main/res/values/settings.xml").copyTo(File(root, "src/main/res/values/settings.xml"))
        File(root, "stubs/server/data.json").apply { parentFile!!.mkdirs() }.writeText(edit(File(project, "stubs/server/data.json").readText()))
        server.stop()
        server = ApiStub.start(root)
    }

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** Logs in through the app's repository, as LoginViewModel does. */
    fun loginAs(login: String, pin: String) {
        val response = runBlocking { get<MkartaApiRepository>().login(login, pin, true) }
        assertTrue(response.isSuccessful)
    }

    /** Starts MainActivity (home screen) and waits until its first answers have arrived. */
    fun startMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }

    /** The AlertDialog shown last (the app's alertDialog helpers use androidx AlertDialog). */
    fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /** The screen (fragment) shown in the activity's nav_host_fragment. */
    fun FragmentActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /** Lets pending network answers and main-thread work finish. */
    fun settle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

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

/*
 * Checks where the splash screen sends the user: to login for a new user, to main for an
 * authorized card, through the NFC question, and through credentials that an older build kept in
 * default shared preferences. oldKeys names those preference keys, and oldKeysCleared is true only
 * when none remain. The migration tests check it after each splash run. nextScreen waits until the
 * splash either starts an activity or finishes, then consumes and returns the started class name,
 * or null if it finished without starting one.
 */
package pl.evtario.mkarta.ui.splash

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.repo.NfcShareRepository
import pl.evtario.mkarta.ui.login.LoginActivity
import pl.evtario.mkarta.ui.main.MainActivity
import stub.api.ApiStub

class SplashActivityTest : AppTest() {
    /**
     * Getters, so each access reads the current application and its preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val oldPrefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    private val oldKeys = listOf("AUTOLOGIN_ENABLED_KEY", "USER_KEY", "PASSWORD_KEY", "BIOMETRIC_USER_KEY",
        "BIOMETRIC_PASSWORD_KEY", "BIOMETRIC_KEY", "ASKED_FOR_BIOMETRIC_BIOMETRIC_KEY")

    private fun oldKeysCleared() = oldKeys.none(oldPrefs::contains)

    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun nextScreen(splash: SplashActivity): String? {
        // peekNextStartedActivity leaves the intent in place; nextStartedActivity on the next line
        // consumes it.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing }
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun newUserLandsOnLoginScreen() {
        val splash = startSplash()
        // Read without waiting, so a new user's route to login has to be started within setup().
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.findViewById<View>(R.id.loginButton))
    }

    @Test
    fun authorizedUserGoesToMainActivity() {
        get<AuthorizationRepository>().authorize("card-uid")
        assertEquals(MainActivity::class.java.name, nextScreen(startSplash()))
    }

    @Test
    fun nfcQuestionIsAskedOnceAndItsAnswerIsTheDefaultForCardsNeverSet() {
        // Host card emulation support is what makes the splash ask the NFC question in this test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        val splash = startSplash()
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(splash))
        val nfc = get<NfcShareRepository>()
        // The positive answer becomes the default. A card never set on its own counts as shared
        // until set to false.
        assertTrue(nfc.defaultNfcShareValue)
        assertTrue(nfc.isCardShared("9616000011112222"))
        nfc.shareCard("9616000011112222", false)
        assertFalse(nfc.isCardShared("9616000011112222"))

        // Dialogs are reset so latestDialog reflects only the second splash: null shows the
        // question is not asked again.
        ShadowDialog.reset()
        assertEquals(LoginActivity::class.java.name, nextScreen(startSplash()))
        assertNull(latestDialog())
    }

    @Test
    fun oldVersionCredentialsLogInAgainKeepBiometricAndAreCleared() {
        // commit writes synchronously, so the splash started next reads these values.
        oldPrefs.edit().putString("USER_KEY", "jankow").putString("PASSWORD_KEY", "1234")
            .putBoolean("AUTOLOGIN_ENABLED_KEY", true).putBoolean("BIOMETRIC_KEY", true).commit()
        // A splash left while its login runs opens nothing; the next one still gets through.
        val left = Robolectric.buildActivity(SplashActivity::class.java).create().destroy()
        settle()
        assertNull(shadowOf(left.get()).nextStartedActivity)
        assertEquals(MainActivity::class.java.name, nextScreen(startSplash()))
        // The biometric choice from the old preferences carries over into AuthorizationRepository.
        assertTrue(get<AuthorizationRepository>().useBiometric)
        assertTrue(oldKeysCleared())
    }

    @Test
    fun migrationWithoutOrWithWrongCredentialsClearsKeysAndGoesToLogin() {
        // Autologin switched off with no credentials still clears the keys and goes to login.
        oldPrefs.edit().putBoolean("AUTOLOGIN_ENABLED_KEY", false).commit()
        assertEquals(LoginActivity::class.java.name, nextScreen(startSplash()))
        assertTrue(oldKeysCleared())

        // The PIN 0000 does not match jankow's 1234, so login fails, the keys are cleared and no
        // card is authorized.
        oldPrefs.edit().putString("BIOMETRIC_USER_KEY", "jankow").putString("BIOMETRIC_PASSWORD_KEY", "0000").commit()
        assertEquals(LoginActivity::class.java.name, nextScreen(startSplash()))
        assertTrue(oldKeysCleared())
        assertFalse(get<AuthorizationRepository>().isUserAuthorized())
    }

    @Test
    fun unreachableServerOffersRetryOrCancel() {
        oldPrefs.edit().putString("USER_KEY", "jankow").putString("PASSWORD_KEY", "1234")
            .putBoolean("AUTOLOGIN_ENABLED_KEY", true).commit()
        // With the stub server stopped, the autologin request cannot reach it and the splash shows
        // the retry dialog.
        server.stop()
        val cancelled = startSplash()
        waitFor { latestDialog()?.isShowing == true }
        // Cancelling finishes the splash without starting another screen.
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertTrue(cancelled.isFinishing)
        assertNull(shadowOf(cancelled).nextStartedActivity)

        ShadowDialog.reset()
        val retried = startSplash()
        waitFor { latestDialog()?.isShowing == true }
        // The server is started again before Retry is pressed, so the retried login reaches it;
        // server is reassigned for the rest of the test.
        server = ApiStub.start(ApiStub.findProjectRoot())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, nextScreen(retried))
        assertTrue(oldKeysCleared())
    }
}

/*
 * Tests login, the fingerprint opt-in, registration and PIN reset through LoginActivity and
 * SplashActivity under Robolectric. Activities are built by hand. The next started activity is
 * read from the shadow to check that MainActivity follows, and results are checked in
 * AuthorizationRepository's stored card UIDs and flags. Field helpers write into the
 * RegisterEditText views of the shown fragment and read their error text, and dialogs are read and
 * answered through latestDialog. The registration test moves the main looper clock on while it
 * waits.
 */
package pl.evtario.mkarta.ui.login

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.hardware.biometrics.BiometricManager
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadow.api.Shadow
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.ui.main.MainActivity
import pl.evtario.mkarta.ui.splash.SplashActivity
import pl.evtario.mkarta.view.LoadingLayout
import pl.evtario.mkarta.view.RegisterEditText
import java.time.Duration

class LoginActivityTest : AppTest() {
    /**
     * Getters, so each use reads the current application and the current repository instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val auth get() = get<AuthorizationRepository>()
    private val main = MainActivity::class.java.name

    private fun startLogin(): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { settle() }

    /** A new user's first start: splash asks about NFC, then opens login; Android then destroys the finished splash. */
    private fun newUserAtLogin(): LoginActivity {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        // Splash is paused before login is set up and stopped and destroyed after, the order
        // Android uses when one activity replaces another.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Answers the NFC question that splash shows on a device with host card emulation.
        ok()
        val next = shadowOf(splash.get()).nextStartedActivity
        splash.pause()
        // Login is built from the intent splash started, so it gets whatever splash put in it.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        splash.stop().destroy()
        settle()
        return login
    }

    private fun <T : View> LoginActivity.view(id: Int): T = screen().requireView().findViewById(id)
    private fun LoginActivity.type(id: Int, text: String) { view<RegisterEditText>(id).text = text }
    private fun LoginActivity.error(id: Int) = view<RegisterEditText>(id).errorText
    private fun LoginActivity.click(id: Int) { view<View>(id).performClick(); settle() }
    /**
     * Each call takes one started activity off the shadow's queue. It returns null when none was
     * started.
     */
    private fun LoginActivity.next() = shadowOf(this).nextStartedActivity?.component?.className

    private fun LoginActivity.logIn(login: String, pin: String, autoLogin: Boolean) {
        type(R.id.loginEdittext, login)
        type(R.id.pinEdittext, pin)
        view<CheckBox>(R.id.autoLoginCheckbox).isChecked = autoLogin
        click(R.id.loginButton)
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed one reads as no message.
     */
    private fun message() = latestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    private fun ok() { latestDialog()!!.getButton(BUTTON_POSITIVE).performClick(); settle() }

    /** Robolectric's device can authenticate unless told otherwise. */
    private fun canAuthenticate(can: Boolean) =
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(can)

    /** Like waitFor, but also moves the main looper's clock on (registration waits 5 s before logging in). */
    private fun waitAdvancing(condition: () -> Boolean) =
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); condition() }

    @Test
    fun logsInWithAutoLoginOnAndOff() {
        // With biometrics unavailable, no fingerprint question interrupts the login.
        canAuthenticate(false)
        val first = startLogin()
        first.logIn("jankow", "1234", autoLogin = true)
        waitFor { first.isFinishing }
        assertEquals(main, first.next())
        val uid = auth.cardUID
        assertTrue(uid.isNotEmpty())
        // With auto-login on, the session UID is also saved.
        assertEquals(uid, auth.savedCardUID)

        val second = startLogin()
        second.logIn("annnow", "4321", autoLogin = false)
        waitFor { second.isFinishing }
        assertEquals(main, second.next())
        assertTrue(auth.cardUID.isNotEmpty() && auth.cardUID != uid)
        // With auto-login off, the saved UID is cleared to an empty string, while the session
        // still gets the new login's UID.
        assertEquals("", auth.savedCardUID)
    }

    @Test
    fun wrongPinShowsServerMessage() {
        val login = startLogin()
        login.logIn("jankow", "9999", autoLogin = true)
        waitFor { message() != null }
        assertEquals("Nieprawidłowy login lub PIN", message())
        assertFalse(login.isFinishing)
        // A wrong PIN starts nothing, leaves the session UID empty and hides the loading layout
        // again.
        assertNull(login.next())
        assertEquals("", auth.cardUID)
        assertEquals(View.GONE, login.view<LoadingLayout>(R.id.loadingLayout).visibility)
    }

    @Test
    fun fingerprintAskedOncePerLoginThenPromptLogsIn() {
        canAuthenticate(true)
        val question = app.getString(R.string.finger_print_question)
        // Answer "no": straight on to MainActivity, biometrics stay off.
        val first = startLogin()
        first.logIn("jankow", "1234", autoLogin = true)
        waitFor { message() != null }
        assertEquals(question, message())
        // The negative button declines biometrics.
        latestDialog()!!.getButton(BUTTON_NEGATIVE).performClick(); settle()
        assertEquals(main, first.next())
        assertFalse(auth.useBiometric)
        // Same login again: no question.
        val again = startLogin()
        again.logIn("jankow", "1234", autoLogin = true)
        waitFor { again.isFinishing }
        // No question for a login already asked, even though biometrics stay available.
        assertNull(message())
        assertEquals(main, again.next())
        // Another login is asked; "yes" turns biometrics on and auto-login off.
        val other = startLogin()
        other.logIn("annnow", "4321", autoLogin = true)
        waitFor { message() == question }
        // The positive button accepts biometrics, which turns auto-login off but still saves the
        // card UID for the prompt.
        ok()
        assertEquals(main, other.next())
        assertTrue(auth.useBiometric)
        assertFalse(auth.autoLogin)
        val saved = auth.savedCardUID
        assertTrue(saved.isNotEmpty())

        // Next start: with auto-login off the session UID is not restored, so splash opens login,
        // which offers the prompt; its success logs in with the saved UID.
        auth.clearCardUID()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        settle()
        // Completes the biometric prompt that login shows, successfully.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        settle()
        assertTrue(login.isFinishing)
        assertEquals(main, login.next())
        assertEquals(saved, auth.cardUID)
    }

    private fun LoginActivity.openRegister() = apply {
        click(R.id.registerButton)
        // Waits for the register form and its three agreement rows.
        waitFor { screen() is RegisterFragment && view<RecyclerView>(R.id.agreementsRecyclerView).adapter!!.itemCount == 3 }
    }

    private fun LoginActivity.fill(name: String, surname: String, email: String = "") {
        type(R.id.name, name)
        type(R.id.surname, surname)
        // A PESEL the form accepts. Another test changes only its last digit and gets the
        // invalid-PESEL error.
        type(R.id.pesel, "44051401359")
        type(R.id.phone, "+48 605 111 222")
        type(R.id.email, email)
        type(R.id.pin, "5678")
        settle()
    }

    private fun LoginActivity.rowChecks() = view<RecyclerView>(R.id.agreementsRecyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<CheckBox>(R.id.checkbox).isChecked }
    }

    @Test
    fun registersLogsInAfterWaitAndOpensMain() {
        canAuthenticate(false)
        val login = newUserAtLogin().openRegister()
        assertEquals(listOf(false, false, false), login.rowChecks())
        // selectAll toggles all three rows. The third click leaves them all checked for
        // registration.
        login.click(R.id.selectAll)
        assertEquals(listOf(true, true, true), login.rowChecks())
        login.click(R.id.selectAll)
        assertEquals(listOf(false, false, false), login.rowChecks())
        login.click(R.id.selectAll)

        login.fill("Tomasz", "Nowicki")
        // The login is filled in from the names: the first three letters of each, then three
        // digits, the first not zero.
        assertTrue(Regex("tomnow[1-9][0-9]{2}").matches(login.view<RegisterEditText>(R.id.login).text))
        login.click(R.id.registerButton)
        // Loading stays visible for the whole wait after registering.
        assertEquals(View.VISIBLE, login.view<LoadingLayout>(R.id.loadingLayout).visibility)
        waitAdvancing { login.isFinishing }
        assertEquals(main, login.next())
        // Registration ends logged in, with a session card UID set.
        assertTrue(auth.cardUID.isNotEmpty())
    }

    @Test
    fun eachFieldShowsItsOwnMessage() {
        val login = startLogin().openRegister()
        val s = { id: Int -> app.getString(id) }
        login.click(R.id.registerButton)
        assertEquals(s(R.string.pesel_cannot_be_empty), login.error(R.id.pesel))
        assertEquals(s(R.string.name_cannot_be_empty), login.error(R.id.name))
        assertEquals(s(R.string.surname_cannot_be_empty), login.error(R.id.surname))
        assertEquals(s(R.string.login_cannot_be_empty), login.error(R.id.login))
        assertEquals(s(R.string.empty_telephone_nr), login.error(R.id.phone))
        assertEquals(s(R.string.password_cannot_be_empty), login.error(R.id.pin))
        // E-mail is optional, so leaving it empty gives no error.
        assertNull(login.error(R.id.email))

        // Each value is too short, or in the e-mail's case malformed, so every field gets its
        // second-level message.
        mapOf(R.id.pesel to "4405140135", R.id.name to "A", R.id.surname to "B", R.id.login to "ab",
            R.id.phone to "6051", R.id.email to "ola@", R.id.pin to "567").forEach { (id, text) -> login.type(id, text) }
        login.click(R.id.registerButton)
        assertEquals(s(R.string.pesel_to_short), login.error(R.id.pesel))
        assertEquals(s(R.string.name_too_short), login.error(R.id.name))
        assertEquals(s(R.string.surname_too_short), login.error(R.id.surname))
        assertEquals(s(R.string.login_too_short), login.error(R.id.login))
        assertEquals(s(R.string.telephone_nr_to_shory), login.error(R.id.phone))
        assertEquals(s(R.string.email_not_valid), login.error(R.id.email))
        assertEquals(s(R.string.password_incorrect_length), login.error(R.id.pin))

        // Wrong PESEL check digit and a phone of letters; the other fields now pass and clear.
        login.fill("Tomasz", "Nowicki")
        login.type(R.id.pesel, "44051401358")
        login.type(R.id.phone, "600-abc-100")
        login.click(R.id.registerButton)
        assertEquals(s(R.string.pesel_invalid), login.error(R.id.pesel))
        assertEquals(s(R.string.telephone_nr_not_valid), login.error(R.id.phone))
        listOf(R.id.name, R.id.surname, R.id.login, R.id.email, R.id.pin).forEach { assertNull(login.error(it)) }
        // Local errors block the request, so no loading and no server dialog appear.
        assertEquals(View.GONE, login.view<LoadingLayout>(R.id.loadingLayout).visibility)
        assertNull(message())
    }

    @Test
    fun registrationAnswersTakenLoginAndNologin() {
        val login = startLogin().openRegister()
        login.click(R.id.selectAll)
        login.fill("Jan", "Kowalski")
        login.type(R.id.login, "jankow")
        login.click(R.id.registerButton)
        waitFor { message() != null }
        // The server's rejection is shown in a dialog, and OK keeps the register form open.
        assertEquals("Login jest już zajęty", message())
        ok()
        assertTrue(login.screen() is RegisterFragment)

        // E-mail chosen as the preferred contact: the account needs activation, OK goes back.
        login.fill("Olga", "Lis", email = "olga@example.com")
        login.view<Spinner>(R.id.conntactTypeSpinner).setSelection(0)
        settle()
        login.click(R.id.registerButton)
        waitFor { message() != null }
        assertEquals(app.getString(R.string.error_activation_needed), message())
        ok()
        assertTrue(login.screen() is LoginFragment)
        // An account that needs activation starts no activity; OK returns to the login form.
        assertNull(login.next())
    }

    @Test
    fun resetPinEnablesFromThreeCharactersAndGoesBack() {
        val login = startLogin()
        login.click(R.id.restorePassword)
        assertTrue(login.screen() is ResetPasswordFragment)
        val button = login.view<TextView>(R.id.resetPinButton)
        login.type(R.id.cardUser, "ja")
        // The reset button is enabled from three characters on: two keep it disabled.
        assertFalse(button.isEnabled)
        login.type(R.id.cardUser, "jan")
        assertTrue(button.isEnabled)
        login.type(R.id.cardUser, "jankow")
        login.click(R.id.resetPinButton)
        waitFor { message() != null }
        // A known login gets the success dialog, and OK goes back to the login form.
        assertEquals(app.getString(R.string.change_pin_success), message())
        ok()
        assertTrue(login.screen() is LoginFragment)
    }

    @Test
    fun resetPinForUnknownLoginShowsError() {
        val login = startLogin()
        login.click(R.id.restorePassword)
        login.type(R.id.cardUser, "nikt")
        login.click(R.id.resetPinButton)
        waitFor { message() != null }
        assertEquals("Nie znaleziono konta o podanym loginie", message())
        ok()
        // An unknown login shows the server's message and stays on the reset form.
        assertTrue(login.screen() is ResetPasswordFragment)
    }
}

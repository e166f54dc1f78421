/*
 * End-to-end tests of the account screen in MainActivity after a login against the API server.
 * They cover citizen data and contact options, validating and saving edits, changing the PIN, the
 * biometric setting, the declaration link, logout and account deletion. The helpers find views
 * inside the current nav screen. They reopen the account screen through the bottom menu and wait
 * until the new fragment shows the expected login.
 */
package pl.evtario.mkarta.ui.account

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.LoginRequest
import pl.evtario.mkarta.api.MkartaService
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.login.LoginActivity
import pl.evtario.mkarta.ui.main.MainActivity
import pl.evtario.mkarta.ui.splash.SplashActivity
import pl.evtario.mkarta.view.RegisterEditText

class MyAccountFragmentTest : AppTest() {
    // Robolectric's own Spinner.setSelection calls the listener even when nothing changes.
    @Before fun realSpinner() { System.setProperty("robolectric.useRealSpinnerSelection", "true") }
    /**
     * Cleared after each test, so the setting does not carry over into other tests in the same
     * process.
     */
    @After fun fakeSpinner() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    /**
     * Looks views up in the current screen fragment, so the lookup follows navigation.
     */
    private fun MainActivity.view(id: Int): View = screen().requireView().findViewById(id)
    private fun MainActivity.field(id: Int) = view(id) as RegisterEditText
    private fun RegisterEditText.label() = findViewById<TextView>(R.id.hint_tv).text.toString()

    /** Opens a new account screen from the bottom menu and waits for the citizen's data. */
    private fun MainActivity.openAccountScreen(login: String) = apply {
        val before = screen()
        findViewById<View>(R.id.accountButton).performClick()
        // Waits for a different fragment instance that is a MyAccountFragment with its view
        // created and its login field filled. An account screen that was already shown therefore
        // does not satisfy the wait.
        waitFor { screen() !== before && (screen() as? MyAccountFragment)?.view?.let { field(R.id.login).text } == login }
    }

    private fun openAccount(login: String, pin: String): MainActivity {
        loginAs(login, pin)
        return startMain().get().openAccountScreen(login)
    }

    /**
     * Calls the service directly and returns only the HTTP status code.
     */
    private fun serverLogin(login: String, pin: String) =
        runBlocking { get<MkartaService>().login(LoginRequest(login, pin)) }.code()

    @Test
    fun showsCitizenDataAndContactOptions() {
        val activity = openAccount("jankow", "1234")
        val fields = listOf(R.id.name, R.id.surname, R.id.pesel, R.id.phone, R.id.login, R.id.email).map { activity.field(it) }
        assertEquals(listOf("Imię", "Nazwisko", "PESEL", "Telefon", "Login", "E-mail"), fields.map { it.label() })
        assertEquals(listOf("Jan", "Kowalski", "85030512376", "+48 600 100 200", "jankow", "jan.kowalski@example.com"), fields.map { it.text })
        val spinner = activity.view(R.id.conntactTypeSpinner) as Spinner
        assertEquals(listOf("E-mail", "SMS"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // The spinner shows SMS selected rather than its first entry, E-mail.
        assertEquals("SMS", spinner.selectedItem)

        loginAs("piowis", "1111")
        val viewModel = get<MyAccountViewModel>()
        // After a second login as another user, the view model offers SMS alone.
        waitFor { viewModel.availableSpinnerOptions.value?.second == listOf("SMS") }
    }

    @Test
    fun editValidatesAndSaves() {
        val activity = openAccount("jankow", "1234")
        val save = activity.view(R.id.changeDataButton)
        // Save starts disabled and is enabled once a field has been edited.
        assertFalse(save.isEnabled)
        activity.field(R.id.phone).editText.setText("12")
        activity.field(R.id.email).editText.setText("jan@")
        activity.field(R.id.login).editText.setText("j")
        // settle lets the text changes reach the button before it is checked.
        settle()
        assertTrue(save.isEnabled)
        save.performClick()
        settle()
        // Each value that is too short or malformed gets its own message, in field order.
        assertEquals(listOf("Numer telefonu jest za krótki", "Nieprawidłowy e-mail", "Login jest za krótki"),
            listOf(R.id.phone, R.id.email, R.id.login).map { activity.field(it).errorText })
        activity.field(R.id.phone).editText.setText("+48 700 800 900")
        activity.field(R.id.email).editText.setText("jan@example.org")
        activity.field(R.id.login).editText.setText("jankowalski")
        save.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Dane zostały zapisane" }
        // After the save succeeds, the button is disabled again.
        assertFalse(save.isEnabled)
        // Reads the data back through the repository to confirm the server stored the new values.
        val citizen = runBlocking { get<MkartaApiRepository>().getCitizen() }.body()!!
        assertEquals(listOf("+48 700 800 900", "jan@example.org", "jankowalski"), listOf(citizen.msisdn, citizen.email, citizen.login))
    }

    @Test
    fun changePinWorksAtNextLogin() {
        val activity = openAccount("jankow", "1234")
        activity.field(R.id.phone).editText.setText("+48 700 800 900")
        activity.view(R.id.changeDataButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Dane zostały zapisane" }
        activity.view(R.id.changePin).performClick()
        waitFor { activity.screen() is ChangePinFragment }
        val button = activity.view(R.id.changePinButton)
        // The PIN 567 leaves the button disabled; 5678 enables it.
        activity.field(R.id.newPin).editText.setText("567")
        assertFalse(button.isEnabled)
        activity.field(R.id.newPin).editText.setText("5678")
        assertTrue(button.isEnabled)
        button.performClick()
        // The app returns to the account screen after the change, and settle lets the toast
        // appear.
        waitFor { activity.screen() is MyAccountFragment }
        settle()
        assertEquals("PIN został zmieniony", ShadowToast.getTextOfLatestToast())
        // The server refuses the old PIN with 401 and accepts the new one with 200.
        assertEquals(401, serverLogin("jankow", "1234"))
        assertEquals(200, serverLogin("jankow", "5678"))
    }

    @Test
    fun biometricCheckboxStoresSetting() {
        val activity = openAccount("jankow", "1234")
        val authorization = get<AuthorizationRepository>()
        (activity.view(R.id.biometricCheckbox) as CheckBox).performClick()
        // Ticking the checkbox turns biometric on and leaves autoLogin off.
        assertTrue(authorization.useBiometric)
        assertFalse(authorization.autoLogin)
    }

    @Test
    fun regulationsButtonOpensLinkOrIsHidden() {
        val activity = openAccount("jankow", "1234")
        val button = activity.view(R.id.declarationButton) as TextView
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("Deklaracja dostępności", button.text.toString())
        button.performClick()
        // nextStartedActivity returns the intent the click started, an ACTION_VIEW for the
        // configured link.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/karta/deklaracja", intent.dataString)

        // Restarts the server with the declaration entry replaced by null. The test then logs in
        // again and reopens the screen so the app fetches the changed data.
        restartServerWith { it.replace("\"Deklaracja dostępności\"", "null") }
        loginAs("jankow", "1234")
        activity.openAccountScreen("jankow")
        assertEquals(View.GONE, activity.view(R.id.declarationButton).visibility)
    }

    @Test
    fun logoutReturnsToLoginAndDeleteRemovesAccount() {
        val activity = openAccount("jankow", "1234")
        val uid = get<AuthorizationRepository>().cardUID
        activity.view(R.id.logoutButton).performClick()
        waitFor { activity.isFinishing }
        // After logout, the server refuses the old card UID with 401.
        assertEquals(401, runBlocking { get<MkartaService>().getCitizen(uid) }.code())
        val splashIntent = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splashIntent.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        // Started from that intent, the splash screen goes on to LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // A second user is used for deletion. Afterwards that login is refused and the local
        // authorization is cleared.
        val other = openAccount("annnow", "4321")
        other.view(R.id.deactivateAccountButton).performClick()
        waitFor { other.isFinishing }
        assertEquals(401, serverLogin("annnow", "4321"))
        assertFalse(get<AuthorizationRepository>().isUserAuthorized())
        assertEquals(SplashActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
    }
}

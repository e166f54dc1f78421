/*
 * Drives the main screen's bottom menu and toolbar buttons after a real pass through the login
 * screen. For each button it checks which fragment the navigation host shows and which title the
 * toolbar carries. The login helper hands the intent started by the login activity to a newly
 * built MainActivity, so the main screen is reached the way a user reaches it. The single test
 * chains open calls in order, because each click starts from the screen the previous one left. The
 * unread-messages badge is checked before and after a thread is read through the repository.
 */
package pl.evtario.mkarta.ui.main

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.account.MyAccountFragment
import pl.evtario.mkarta.ui.discount.DiscountFilterFragment
import pl.evtario.mkarta.ui.discount.DiscountListFragment
import pl.evtario.mkarta.ui.homepage.HomepageFragment
import pl.evtario.mkarta.ui.login.LoginActivity
import pl.evtario.mkarta.ui.message.ThreadsListFragment
import pl.evtario.mkarta.ui.share.ShareCardFragment
import pl.evtario.mkarta.ui.share.SharedCardListFragment
import pl.evtario.mkarta.view.RegisterEditText

class MainActivityMenuTest : AppTest() {
    // Robolectric's own Spinner.setSelection calls the listener even when nothing changes (account screen).
    @Before fun realSpinner() { System.setProperty("robolectric.useRealSpinnerSelection", "true") }
    /**
     * Cleared after each test so the property does not carry over into later tests run in the same
     * JVM.
     */
    @After fun fakeSpinner() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    /** Logs in on the login screen; the login activity finishes after MainActivity has resumed. */
    private fun loginThroughLoginScreen(login: String, pin: String): MainActivity {
        val loginController = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val screen = loginController.get()
        screen.findViewById<RegisterEditText>(R.id.loginEdittext).text = login
        screen.findViewById<RegisterEditText>(R.id.pinEdittext).text = pin
        screen.findViewById<View>(R.id.loginButton).performClick()
        // The first login on a device with biometrics asks about fingerprint login: answer "no".
        waitFor { shadowOf(screen).peekNextStartedActivity() != null || latestDialog()?.isShowing == true }
        // The safe calls skip the click when no dialog is showing, so one path serves devices with
        // and without the fingerprint question.
        latestDialog()?.getButton(DialogInterface.BUTTON_NEGATIVE)?.performClick()
        // Waited on again because only after the dialog is answered does login go on to start the
        // next activity.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        // The login activity is paused before MainActivity is built and only stopped and destroyed
        // after it, following the order in which one activity hands over to the next.
        loginController.pause()
        // nextStartedActivity consumes the intent that the waits above only peeked at.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(screen).nextStartedActivity).setup()
        loginController.stop().destroy()
        settle()
        return main.get()
    }

    /**
     * Returns the shown fragment's class paired with the toolbar title, so one assertEquals checks
     * both, e.g. DiscountListFragment::class to "Zniżki".
     */
    private fun open(activity: MainActivity, id: Int): Pair<Any, String> {
        activity.findViewById<View>(id).performClick()
        settle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The nav host's first child fragment is taken as the screen that is showing.
        return host.childFragmentManager.fragments[0]::class to activity.findViewById<TextView>(R.id.toolbarTitle).text.toString()
    }

    @Test
    fun menuOpensEachSectionAndBadgeCountsUnreadThreads() {
        val activity = loginThroughLoginScreen("jankow", "1234")
        val badge = activity.findViewById<TextView>(R.id.messagesBadge)
        // "1" is the number of unread threads this login has on the stub server; MessagesTest
        // reads the same thread list.
        assertEquals(View.VISIBLE to "1", badge.visibility to badge.text.toString())
        assertEquals("Moje karty", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())

        assertEquals(DiscountListFragment::class to "Zniżki", open(activity, R.id.discountButton))
        // more_toolbar opens a different screen depending on the current one: filters from the
        // discounts, and the list of shares from the share screen below.
        assertEquals(DiscountFilterFragment::class to "Filtry", open(activity, R.id.more_toolbar))
        assertEquals(ThreadsListFragment::class to "Wiadomości", open(activity, R.id.messagesButton))
        assertEquals(ShareCardFragment::class to "Udostępnij kartę", open(activity, R.id.shareButton))
        assertEquals(SharedCardListFragment::class to "Udostępnienia", open(activity, R.id.more_toolbar))
        assertEquals(MyAccountFragment::class to "Moje konto", open(activity, R.id.accountButton))
        // The account screen hides the toolbar's extra button.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.more_toolbar).visibility)

        // Reading the unread thread (t1) brings the count to zero: the next screen hides the badge.
        runBlocking { get<MkartaApiRepository>().getMessages("t1") }
        // Opening the cards screen refreshes the count read after t1 was fetched, which hides the
        // badge.
        assertEquals(HomepageFragment::class to "Moje karty", open(activity, R.id.cardButton))
        assertEquals(View.GONE, badge.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.history_toolbar).visibility)
    }
}

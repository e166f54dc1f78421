/*
 * Covers the message threads list and a single thread's messages, running against the stub server
 * through the app's login helpers. openMessages sets main, so it must run before any other helper;
 * it logs in, starts MainActivity, taps the messages button and waits for ThreadsListFragment.
 * view and rows search whatever fragment screen() returns at the moment, so they follow the
 * navigation as a test moves between the list and a thread. expireSession ends the session on the
 * server directly, so the app's next request fails and the test can read the session-expired text
 * from the dialog.
 */
package pl.evtario.mkarta.ui.message

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.LogoutRequest
import pl.evtario.mkarta.api.MkartaService
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.main.MainActivity

class MessagesTest : AppTest() {
    private lateinit var main: MainActivity

    /**
     * requireView throws if the current fragment has no view yet, which fails the test instead of
     * returning a null view.
     */
    private fun view(id: Int): View = main.screen().requireView().findViewById(id)

    /** Laid-out row views of the current screen's list. */
    private fun rows(): List<View> {
        val list = view(R.id.recyclerView) as RecyclerView
        // A measure spec of 0 is UNSPECIFIED, and laying out into a 1080x5000 box gives every row
        // room to be bound. findViewHolderForAdapterPosition returns null for rows that are not
        // laid out, which would make the !! below throw.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun badge() = main.findViewById<TextView>(R.id.messagesBadge)

    /**
     * android.R.id.message is the standard message TextView of an AlertDialog.
     */
    private fun dialogText() = latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Ends the session on the server while the app still holds its card UID. */
    private fun expireSession() = runBlocking {
        get<MkartaService>().logout(LogoutRequest(get<MkartaApiRepository>().currentCardUUID))
    }

    private fun openMessages(login: String, pin: String) {
        loginAs(login, pin)
        main = startMain().get()
        main.findViewById<View>(R.id.messagesButton).performClick()
        // The wait covers the fragment switch; the extra settle lets the list's load run before
        // rows are read.
        waitFor { main.screen() is ThreadsListFragment }
        settle()
    }

    @Test
    fun listShowsThreadsNewestFirstWithUnreadMarked() {
        openMessages("jankow", "1234")
        val rows = rows()
        assertEquals(listOf("Zmiana numeru telefonu", "Nowe zniżki na basenach"), rows.map { text(it, R.id.body) })
        // The first, unread thread shows its marker. INVISIBLE on the read one keeps the marker's
        // space in the row.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), rows.map { it.findViewById<View>(R.id.unreadedMsg).visibility })
        assertEquals(View.GONE, view(R.id.emptyView).visibility)
        assertEquals("1", badge().text.toString())
        assertEquals(View.VISIBLE, badge().visibility)
    }

    @Test
    fun noThreadsShowsEmptyTextAndServerErrorShowsItsMessage() {
        openMessages("piowis", "1111")
        assertEquals(0, rows().size)
        assertEquals(View.VISIBLE, view(R.id.emptyView).visibility)
        // The session ends only after the empty list has loaded. Going to the cards screen and
        // back makes the messages list load again and hit the error.
        expireSession()
        main.findViewById<View>(R.id.cardButton).performClick()
        settle()
        main.findViewById<View>(R.id.messagesButton).performClick()
        waitFor { latestDialog()?.isShowing == true }
        assertEquals("Sesja wygasła, zaloguj się ponownie", dialogText())
    }

    @Test
    fun openingThreadShowsMessagesOldestFirstAndMarksItRead() {
        openMessages("jankow", "1234")
        // Row 0 is the unread thread, which holds two messages.
        rows()[0].performClick()
        // The fragment shows before its messages arrive, so the wait also needs both rows in the
        // adapter.
        waitFor { main.screen() is ThreadsDetailsFragment && (view(R.id.recyclerView) as RecyclerView).adapter!!.itemCount == 2 }
        val rows = rows()
        assertEquals(listOf("Dzień dobry, czy zmiana numeru telefonu w aplikacji wystarczy?",
            "Dzień dobry, tak, zmiana w aplikacji wystarczy. Pozdrawiamy, Biuro Karty."), rows.map { text(it, R.id.message) })
        // A bias of 1 puts the user's own message on the right and 0 puts the reply on the left.
        val bias = rows.map { (it.findViewById<View>(R.id.message).layoutParams as ConstraintLayout.LayoutParams).horizontalBias }
        assertEquals(listOf(1f, 0f), bias)
        // createdFromResId tells which drawable each bubble's background was built from.
        assertEquals(listOf(R.drawable.background_message_user, R.drawable.background_message),
            rows.map { shadowOf(it.findViewById<View>(R.id.message).background).createdFromResId })
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { main.screen() is ThreadsListFragment }
        settle()
        // Opening the thread marked it read, so back on the list its marker is hidden and the
        // badge is gone.
        assertEquals(View.INVISIBLE, rows()[0].findViewById<View>(R.id.unreadedMsg).visibility)
        assertEquals(View.GONE, badge().visibility)
    }

    @Test
    fun sendingAddsMessageAndClearsInputAndErrorsShowTheirMessage() {
        openMessages("jankow", "1234")
        // Row 1 is the thread with a single message, so a successful send makes the count 2.
        rows()[1].performClick()
        waitFor { main.screen() is ThreadsDetailsFragment && (view(R.id.recyclerView) as RecyclerView).adapter!!.itemCount == 1 }
        val input = view(R.id.newMessageInput) as EditText
        input.setText("Dziękuję za informację")
        view(R.id.sendButton).performClick()
        waitFor { (view(R.id.recyclerView) as RecyclerView).adapter!!.itemCount == 2 }
        assertEquals("Dziękuję za informację", text(rows()[1], R.id.message))
        // The input is emptied only after a successful send.
        assertEquals("", input.text.toString())
        expireSession()
        input.setText("Druga")
        view(R.id.sendButton).performClick()
        waitFor { latestDialog()?.isShowing == true }
        assertEquals("Sesja wygasła, zaloguj się ponownie", dialogText())
        // A failed send keeps the typed text and adds no row.
        assertEquals("Druga", input.text.toString())
        assertEquals(2, rows().size)
        // Back on the list the failed refresh keeps the rows shown; the thread then fails to load.
        latestDialog()!!.dismiss()
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { main.screen() is ThreadsListFragment && latestDialog()?.isShowing == true }
        latestDialog()!!.dismiss()
        rows()[0].performClick()
        waitFor { main.screen() is ThreadsDetailsFragment && latestDialog()?.isShowing == true }
        assertEquals("Sesja wygasła, zaloguj się ponownie", dialogText())
        // A thread that fails to load shows no rows.
        assertEquals(0, rows().size)
    }
}

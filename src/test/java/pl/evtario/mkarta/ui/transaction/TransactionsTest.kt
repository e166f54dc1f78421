/*
 * Tests the transaction history screen opened from the home screen's history icon: the selected
 * card's header, the rows, a row's details, server errors and paging. openHistory logs in and
 * starts main, then waits until the repository holds a selected card. It can tap another card in
 * the home list before tapping the history icon, since the history screen shows whichever card is
 * selected. text reads a TextView from the current screen by default, or from a given row. rows
 * looks up the current screen's RecyclerView on each call, because the screen changes during a
 * test.
 */
package pl.evtario.mkarta.ui.transaction

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hftopto.genericadapter.GenericTypedAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.homepage.HomepageFragment
import pl.evtario.mkarta.ui.main.MainActivity

class TransactionsTest : AppTest() {
    private lateinit var main: MainActivity

    private fun text(id: Int, root: View = main.screen().requireView()) = root.findViewById<TextView>(id).text.toString()

    private fun rows() = main.screen().requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /** Logs in, waits for the home screen's selected card and taps the history icon. */
    private fun openHistory(login: String, pin: String, selectIndex: Int? = null) {
        loginAs(login, pin)
        main = startMain().get()
        // The history screen reads the repository's selected card, so the icon is tapped only once
        // one is set.
        waitFor { get<MkartaApiRepository>().selectedCardData != null }
        selectIndex?.let { index ->
            val cards = main.findViewById<RecyclerView>(R.id.recyclerView)
            // The home card list binds its rows only after the cards load, so the holder at index
            // is waited for before it is clicked.
            waitFor { cards.findViewHolderForAdapterPosition(index) != null }
            cards.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
            settle()
        }
        main.findViewById<ImageView>(R.id.history_toolbar).performClick()
        waitFor { main.screen() is TransactionsFragment }
    }

    @Test
    fun historyListsSelectedCardNewestFirst() {
        openHistory("jankow", "1234")
        waitFor { (rows().adapter?.itemCount ?: 0) > 0 }
        assertEquals("9616 0000 1111 2222", text(R.id.cardNr))
        assertEquals(main.getString(R.string.owner_card), text(R.id.itsOwner))
        assertEquals(R.drawable.karta_0, shadowOf(main.screen().requireView().findViewById<ImageView>(R.id.image).drawable).createdFromResId)
        assertEquals(main.getString(R.string.last_transactions_label), main.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        // The first page holds 20 rows; scrolling to its end brings the count to 32 in the paging
        // test.
        assertEquals(20, rows().adapter!!.itemCount)
        rows().measure(0, 0); rows().layout(0, 0, 1080, 500)
        val first = rows().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Muzeum Miejskie", text(R.id.title, first))
        // The date is passed as the failure message. Only the year and time are checked, not the
        // full format.
        assertTrue(text(R.id.date, first), text(R.id.date, first).contains("2025") && text(R.id.date, first).contains("18:21"))
        assertEquals("65.77 zł", text(R.id.cost, first))
        assertEquals("75.77 zł", text(R.id.balance, first))
        // The balance field shows the undiscounted price, 75.77 zł, struck through: 65.77 paid
        // plus the 10.00 discount.
        assertNotEquals(0, first.findViewById<TextView>(R.id.balance).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
    }

    @Test
    fun cardWithoutTransactionsShowsEmptyList() {
        openHistory("annnow", "4321")
        settle()
        assertEquals(0, rows().adapter!!.itemCount)
        // A card with no transactions gets an empty list and no error dialog.
        assertEquals(null, latestDialog())
    }

    @Test
    fun sharedCardShowsItsOwnerAndServerErrorItsMessage() {
        // Jan selects Piotr's inactive card, whose share he has not accepted: the server refuses its list.
        openHistory("jankow", "1234", selectIndex = 0)
        assertEquals("9616 0000 5555 6666", text(R.id.cardNr))
        assertEquals("Piotr Wiśniewski", text(R.id.itsOwner))
        // The inactive card is covered by its mask on the history header.
        assertEquals(View.VISIBLE, main.screen().requireView().findViewById<View>(R.id.inactiveMask).visibility)
        waitFor { latestDialog()?.isShowing == true }
        assertEquals("Brak dostępu do tej karty", latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun tappingRowOpensDetailAndXGoesBack() {
        openHistory("jankow", "1234")
        waitFor { (rows().adapter?.itemCount ?: 0) > 0 }
        rows().measure(0, 0); rows().layout(0, 0, 1080, 500)
        rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { main.screen() is TransactionDetailFragment }
        assertEquals("Muzeum Miejskie", text(R.id.salesPoint))
        assertEquals("65.77 zł", text(R.id.priceWithDiscount))
        assertEquals("75.77 zł", text(R.id.priceWithoutDiscount))
        assertEquals("10.00 zł", text(R.id.discountValue))
        assertEquals(main.getString(R.string.amount), text(R.id.type))
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { main.screen() is TransactionsFragment }
        // The X mark on the history screen returns straight to the home screen.
        main.screen().requireView().findViewById<ImageView>(R.id.xMark).performClick()
        waitFor { main.screen() is HomepageFragment }
    }

    @Test
    fun scrollingToTheLastRowLoadsTheNextPagesUntilAnEmptyOne() {
        openHistory("jankow", "1234")
        waitFor { rows().adapter?.itemCount == 20 }
        // Collects the Page value of each transactions request the stub server has recorded; !!
        // fails on a request without one.
        fun pages() = server.requests().filter { it.contains("/Card/Transactions") }.map { Regex("Page=(\\d+)").find(it)!!.groupValues[1] }
        assertEquals(listOf("0"), pages())
        // Reaching the last row, 19, asks for page 1, which brings 12 more rows: 20 + 12 = 32.
        rows().scrollToPosition(19)
        waitFor { rows().adapter!!.itemCount == 32 }
        // Reaching row 31 asks for page 2, which is empty. The settle then confirms that no fourth
        // page is requested.
        rows().scrollToPosition(31)
        waitFor { pages().size == 3 }
        settle()
        assertEquals(listOf("0", "1", "2"), pages())
        val dates = (rows().adapter as GenericTypedAdapter<*>).data.map { (it as TransactionScreenItem).transaction.date }
        assertEquals(32, dates.size)
        // The merged pages stay newest-first.
        assertEquals(dates.sortedDescending(), dates)
    }
}

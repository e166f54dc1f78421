/*
 * Tests sharing a card from the share screen, the validation and server errors that screen
 * reports, and the list of shares as seen from both accounts. typeOnShareScreen opens the screen
 * from the menu and types the digits one at a time into the field's inner EditText, so the field's
 * formatting runs on each key as it would for a user. Some tests call the repository or view
 * models from Koin directly, either to set up shares or to drive steps that the UI offers no
 * control for, and then check the screens against that state. The first test puts a recording
 * proxy around the real MkartaService before logging in.
 */
package pl.evtario.mkarta.ui.share

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowToast
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.MkartaService
import pl.evtario.mkarta.api.ShareCardRequest
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.homepage.HomepageFragment
import pl.evtario.mkarta.ui.homepage.HomepageViewModel
import pl.evtario.mkarta.ui.main.MainActivity
import pl.evtario.mkarta.view.RegisterEditText
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

class ShareCardFragmentTest : AppTest() {
    private val anna = "9616000033334444"

    /**
     * Settles after the click and returns performClick's result, so tests can chain clicks that
     * each wait for the new screen.
     */
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick().also { settle() }

    /** Opens the share screen from the bottom menu and types [digits] key by key. */
    private fun MainActivity.typeOnShareScreen(digits: String): RegisterEditText {
        click(R.id.shareButton)
        val cardNr = screen().requireView().findViewById<RegisterEditText>(R.id.cardNr)
        // Appending one character at a time fires the field's text watchers once per key.
        digits.forEach { cardNr.editText.append(it.toString()) }
        return cardNr
    }

    /** "name surname | status" of each row of the "my shares" list. */
    private fun MainActivity.shareRows(): List<String> {
        val list = screen().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list is read through childCount, which counts only laid-out children, so it needs a
        // layout large enough to hold every row.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.nameSurname).text.toString() + " | " + it.findViewById<TextView>(R.id.info).text
        }
    }

    @Test
    fun shareCardSendsDigitsOnlyThenGoesBack() {
        val sent = mutableListOf<String>()
        val real = get<MkartaService>()
        // Every call is forwarded to the real service. When the first argument is a
        // ShareCardRequest, its cardNumber is recorded first.
        GlobalContext.get().declare(Proxy.newProxyInstance(MkartaService::class.java.classLoader, arrayOf(MkartaService::class.java)) { _, m, a ->
            (a?.firstOrNull() as? ShareCardRequest)?.let { sent += it.cardNumber }
            // Unwraps the reflection wrapper so the caller sees the service's own exception.
            try { m.invoke(real, *(a ?: emptyArray())) } catch (e: InvocationTargetException) { throw e.targetException }
        } as MkartaService)
        loginAs("jankow", "1234")
        val activity = startMain().get()
        // Seventeen digits are typed: the field keeps sixteen and shows them in four groups, and
        // only the digits, without spaces, reach the request.
        val cardNr = activity.typeOnShareScreen("${anna}7")
        assertEquals("9616 0000 3333 4444", cardNr.text)
        val button = activity.screen().requireView().findViewById<View>(R.id.shareCardButton)
        assertTrue(button.isEnabled)
        button.performClick()
        // A successful share goes back to the home screen.
        waitFor { activity.screen() is HomepageFragment }
        assertEquals(listOf(anna), sent)
        assertEquals("Karta została udostępniona", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareCardChecksAndServerError() {
        loginAs("jankow", "1234")
        val activity = startMain().get()
        // Twelve digits leave the button disabled.
        val cardNr = activity.typeOnShareScreen("961600001111")
        val button = activity.screen().requireView().findViewById<View>(R.id.shareCardButton)
        assertTrue(!button.isEnabled)
        "2223".forEach { cardNr.editText.append(it.toString()) }
        button.performClick()
        waitFor { latestDialog()?.isShowing == true }
        assertEquals("Nie znaleziono karty o podanym numerze", latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // After the error the user stays on the share screen.
        assertTrue(activity.screen() is ShareCardFragment)

        // The empty and fifteen-digit cases are driven through the view model because the disabled
        // button cannot submit them. The errors arrive in the same order as the calls.
        val viewModel = get<ShareCardViewModel>()
        val errors = mutableListOf<String>()
        viewModel.errorEvent.observeForever { errors += it }
        viewModel.shareCard("")
        settle()
        viewModel.shareCard(anna.dropLast(1))
        settle()
        assertEquals(listOf("Najpierw wpisz numer karty", "Numer karty jest za krótki"), errors)
    }

    @Test
    fun sharedCardShowsOnBothSides() {
        loginAs("ewazie", "2222")
        val repository = get<MkartaApiRepository>()
        // Ewa shares her card with Jan's number before the main screen opens, so her list already
        // holds his pending row next to the stub's share with Anna.
        runBlocking { repository.shareCard(ShareCardRequest(repository.currentCardUUID, "9616000011112222")) }
        val activity = startMain().get()
        activity.click(R.id.shareButton)
        activity.click(R.id.more_toolbar)
        assertEquals(listOf("Anna Nowak | Udostępniona", "Jan Kowalski | Oczekuje"), activity.shareRows())

        // Logging in as Jan in the same test lets the home view model load his cards, including
        // the one Ewa shared.
        loginAs("jankow", "1234")
        val home = get<HomepageViewModel>().apply { fetchCards() }
        waitFor { home.screenItems.value?.any { it.data.card.cardNumber == "9616000077778888" } == true }
        assertEquals(1, home.screenItems.value!!.single { it.data.citizen.name == "Ewa" }.data.status)
    }

    @Test
    fun startAndStopSharingFromMyShares() {
        loginAs("jankow", "1234")
        val repository = get<MkartaApiRepository>()
        runBlocking { repository.shareCard(ShareCardRequest(repository.currentCardUUID, anna)) }
        val activity = startMain().get()
        activity.click(R.id.shareButton)
        activity.click(R.id.more_toolbar)
        assertEquals(listOf("Anna Nowak | Oczekuje"), activity.shareRows())

        // The list's rows only stop sharing; starting is the view model's startSharing.
        val viewModel = get<SharedCardListViewModel>().apply { fetchCards() }
        // Waits for the fetch, because the list is empty until the stub answers.
        waitFor { viewModel.screenItems.value?.size == 1 }
        viewModel.startSharing(viewModel.screenItems.value!![0].shareId)
        // Waits until the share's status changes to 2 after startSharing.
        waitFor { viewModel.screenItems.value?.get(0)?.status == 2 }

        val list = activity.screen().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The row's button stops the share. The list empties and the server's own share list is
        // asked to confirm it.
        list.getChildAt(0).findViewById<View>(R.id.shareCardButton).performClick()
        waitFor { list.adapter!!.itemCount == 0 }
        assertEquals(0, runBlocking { repository.myShares() }.body()!!.shareList.size)
    }
}

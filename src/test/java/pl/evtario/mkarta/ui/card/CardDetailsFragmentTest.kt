/*
 * Exercises the card details screen, opened from the home toolbar. It checks the texts shown and
 * also reads back, through MkartaApiRepository, the status the stub server now holds. openDetails
 * turns on host card emulation before login so the NFC row can appear, waits for the home screen
 * to show the selected card, then opens details. The tests cover toggling the own card between
 * active and inactive and sharing it over NFC, connecting and disconnecting a card another user
 * shared, and a blocked card whose change the server refuses with a dialog.
 */
package pl.evtario.mkarta.ui.card

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.repo.NfcShareRepository
import pl.evtario.mkarta.ui.main.MainActivity

class CardDetailsFragmentTest : AppTest() {
    private fun openDetails(login: String, pin: String): MainActivity {
        // The feature is set on the package manager before login and before the activity starts,
        // so it is in place when the screens are built.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        loginAs(login, pin)
        val activity = startMain().get()
        // Opens details only once the home screen shows a selected card, so the toolbar action has
        // a card to act on.
        waitFor { activity.findViewById<View>(R.id.selectedCard).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.more_toolbar).performClick()
        settle()
        return activity
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Every click is followed by settle, so the assertions read the screen after the click's work
     * has run.
     */
    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    /**
     * A getter, so each use fetches the repository again instead of holding one instance across
     * logins.
     */
    private val repo get() = get<MkartaApiRepository>()

    @Test
    fun deactivateAndActivateOwnCardAndStoreNfcChoice() {
        val activity = openDetails("jankow", "1234")
        assertEquals(listOf("Aktywna", "Blokada karty", "Dezaktywuj"),
            listOf(text(activity, R.id.cardStatus), text(activity, R.id.deactivateLabel), text(activity, R.id.deactivateButton)))
        click(activity, R.id.deactivateButton)
        assertEquals(listOf("Nieaktywna", "Aktywuj"), listOf(text(activity, R.id.cardStatus), text(activity, R.id.deactivateButton)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.inactiveMask).visibility)
        // Reads the server side back: status 2 after deactivating here, and status 1 after
        // reactivating below.
        assertEquals(2, runBlocking { repo.getCardInfo() }.body()!!.card.status)
        click(activity, R.id.deactivateButton)
        assertEquals(listOf("Aktywna", "Dezaktywuj"), listOf(text(activity, R.id.cardStatus), text(activity, R.id.deactivateButton)))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.inactiveMask).visibility)
        assertEquals(1, runBlocking { repo.getCardInfo() }.body()!!.card.status)

        val nfc = get<NfcShareRepository>()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nfc).visibility)
        // Switching NFC on stores this card's number as the shared one. Switching it off again
        // leaves isCardShared false and sharedCardNumber an empty string.
        click(activity, R.id.nfcSwitchCompat)
        assertEquals(true to "9616000011112222", nfc.isCardShared("9616000011112222") to nfc.sharedCardNumber)
        click(activity, R.id.nfcSwitchCompat)
        assertEquals(false to "", nfc.isCardShared("9616000011112222") to nfc.sharedCardNumber)
    }

    @Test
    fun acceptAndDisconnectSharedCard() {
        val activity = openDetails("jankow", "1234")
        // Back returns to the home screen, whose carousel holds the single card shared with
        // jankow.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Measures and lays out the RecyclerView by hand on every poll, so childCount reflects the
        // rows bound so far.
        waitFor { recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1500); recycler.childCount == 1 }
        recycler.getChildAt(0).performClick()
        // Moves the main looper clock one second on, so the delayed work of the tap finishes
        // before the toolbar opens details for the tapped card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(activity, R.id.more_toolbar)
        // For a shared card the details screen shows the sharer's name, and its action button
        // connects the card instead of deactivating it.
        assertEquals(listOf("Piotr", "Połączenie z kartą", "Połącz"),
            listOf(text(activity, R.id.name), text(activity, R.id.deactivateLabel), text(activity, R.id.deactivateButton)))

        click(activity, R.id.deactivateButton)
        assertEquals("Karta została przyjęta", ShadowToast.getTextOfLatestToast())
        assertEquals("Rozłącz", text(activity, R.id.deactivateButton))
        // single() also fails unless exactly one share is listed. Status 2 follows from accepting
        // it.
        assertEquals(2, runBlocking { repo.sharedCardCheck() }.body()!!.shareList.single().status)

        click(activity, R.id.deactivateButton)
        assertEquals("Karta została usunięta", ShadowToast.getTextOfLatestToast())
        assertEquals("Połącz", text(activity, R.id.deactivateButton))
        // After disconnecting, the share is gone from the server, not only from the screen.
        assertTrue(runBlocking { repo.sharedCardCheck() }.body()!!.shareList.isEmpty())
    }

    @Test
    fun refusedStatusChangeKeepsShownStatus() {
        // Ewa's card is blocked: the server refuses any change and the screen keeps "Zablokowana".
        val activity = openDetails("ewazie", "2222")
        assertEquals("Zablokowana", text(activity, R.id.cardStatus))
        click(activity, R.id.deactivateButton)
        // The refusal arrives as a dialog with the server's message. After OK the shown status is
        // unchanged and the server still reports status 3.
        assertEquals("Karta jest zablokowana", latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Zablokowana", text(activity, R.id.cardStatus))
        assertEquals(3, runBlocking { repo.getCardInfo() }.body()!!.card.status)
    }
}

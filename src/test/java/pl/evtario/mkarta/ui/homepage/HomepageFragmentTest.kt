/*
 * Tests the home screen's card carousel and selected card for jankow, who owns one card and has
 * cards shared by other users. janWithTwoSharedCards first makes annnow share a card with jankow
 * through the repository, so the carousel has two entries. Carousel rows are read by laying the
 * RecyclerView out by hand, the list order comes from HomepageViewModel.screenItems, and the
 * selected card is read from views inside selectedCard. The tests cover selection and its
 * animation, a card with no number, toolbar navigation, the QR and barcode images decoded with
 * ZXing, and how the selection follows shares withdrawn on the server.
 */
package pl.evtario.mkarta.ui.homepage

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Shadows.shadowOf
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.LoginRequest
import pl.evtario.mkarta.api.MkartaService
import pl.evtario.mkarta.api.ShareCardAcceptRequest
import pl.evtario.mkarta.api.ShareCardRequest
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.card.CardDetailsFragment
import pl.evtario.mkarta.ui.main.MainActivity
import pl.evtario.mkarta.ui.qr.QrFragment
import pl.evtario.mkarta.ui.transaction.TransactionsFragment

class HomepageFragmentTest : AppTest() {
    /**
     * Own card number as displayed, in groups of four. The codes and the share request use it
     * without spaces.
     */
    private val own = "9616 0000 1111 2222"

    /** Anna shares her card with Jan too, so Jan sees Piotr's (s1) and Anna's shared cards. */
    private fun janWithTwoSharedCards(): MainActivity {
        loginAs("annnow", "4321")
        val repo = get<MkartaApiRepository>()
        // Uses annnow's current card UUID, read while that session is active, and jankow's card
        // number as the target.
        runBlocking { repo.shareCard(ShareCardRequest(repo.currentCardUUID, "9616000011112222")) }
        loginAs("jankow", "1234")
        val activity = startMain().get()
        waitFor { carousel(activity).size == 2 }
        return activity
    }

    private fun carousel(activity: MainActivity): List<TextView> {
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1500)
        // Returns the owner label of each laid-out row, in the order they sit in the RecyclerView.
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById(R.id.itsOwner) }
    }

    /** The cards of the list in the adapter's order. */
    private fun listed(activity: MainActivity) = activity.getViewModel<HomepageViewModel>().screenItems.value!!
        .map { if (it.data.card.isOwner) "Moja karta" else it.data.citizen.name + " " + it.data.citizen.surname }

    private fun selected(activity: MainActivity, id: Int) =
        activity.findViewById<View>(R.id.selectedCard).findViewById<TextView>(id).text.toString()

    private fun tapCard(activity: MainActivity, owner: String) {
        (carousel(activity).first { it.text == owner }.parent as View).performClick()
        // One second of main looper time lets the selection animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun decode(view: ImageView) = (view.drawable as BitmapDrawable).bitmap.let {
        // Copies the bitmap's pixels into an ARGB array, which RGBLuminanceSource turns into
        // luminance for the reader. decode throws if no code is found.
        val pixels = IntArray(it.width * it.height).also { p -> it.getPixels(p, 0, it.width, 0, 0, it.width, it.height) }
        MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(it.width, it.height, pixels))))
    }

    @Test
    fun ownCardFirstThenTappedSharedCardBecomesSelected() {
        val activity = janWithTwoSharedCards()
        assertEquals(own, selected(activity, R.id.cardNr))
        assertEquals("Moja karta", selected(activity, R.id.itsOwner))
        assertEquals(listOf("Piotr Wiśniewski", "Anna Nowak"), listed(activity))

        (carousel(activity).first { it.text == "Anna Nowak" }.parent as View).performClick()
        // Right after the tap, the animation image is shown and the selected card is hidden until
        // the animation ends.
        assertEquals(View.VISIBLE to View.INVISIBLE, activity.findViewById<View>(R.id.animationImageFrom).visibility to
            activity.findViewById<View>(R.id.selectedCard).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.animationImageFrom).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.selectedCard).visibility)
        assertEquals("Anna Nowak", selected(activity, R.id.itsOwner))
        assertEquals("9616 0000 3333 4444", selected(activity, R.id.cardNr))
        // The previously selected card goes back to the list, after the ones that followed the tapped card.
        assertEquals(listOf("Moja karta", "Piotr Wiśniewski"), listed(activity))

        // A card without a number shows the "not valid" text in its place until a valid card is tapped.
        val piotr = activity.getViewModel<HomepageViewModel>().screenItems.value!!.first { !it.data.card.isOwner }
        (activity.screen() as HomepageFragment).onLongPressed(piotr.copy(data = piotr.data.copy(card = piotr.data.card.copy(cardNumber = null))))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val shown = { activity.findViewById<View>(R.id.selectedCard).visibility to activity.findViewById<View>(R.id.cardNotValid).visibility }
        assertEquals(View.GONE to View.VISIBLE, shown())
        tapCard(activity, "Moja karta")
        // Tapping a valid card hides the not-valid text and shows the selected card again.
        assertEquals(View.VISIBLE to View.GONE, shown())
        assertEquals(own, selected(activity, R.id.cardNr))
    }

    @Test
    fun toolbarOpensDetailsAndHistoryAndSelectedCardOpensQr() {
        loginAs("jankow", "1234")
        val activity = startMain().get()
        // Waits for the own card to be selected before using the toolbar.
        waitFor { selected(activity, R.id.cardNr) == own }
        activity.findViewById<View>(R.id.more_toolbar).performClick(); settle()
        assertEquals(CardDetailsFragment::class, activity.screen()::class)
        activity.onBackPressedDispatcher.onBackPressed(); settle()
        activity.findViewById<View>(R.id.history_toolbar).performClick(); settle()
        assertEquals(TransactionsFragment::class, activity.screen()::class)
        activity.onBackPressedDispatcher.onBackPressed(); settle()
        // Waits again after coming back from history, since the home screen is shown anew.
        waitFor { selected(activity, R.id.cardNr) == own }
        activity.findViewById<View>(R.id.selectedCard).performClick(); settle()
        assertEquals(QrFragment::class, activity.screen()::class)
        assertEquals("Kod karty", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        val qr = decode(activity.findViewById(R.id.qr))
        // The QR code and the CODE_128 barcode both carry the card number without spaces.
        assertEquals(BarcodeFormat.QR_CODE to "9616000011112222", qr.barcodeFormat to qr.text)
        val barcode = decode(activity.findViewById(R.id.barcode))
        assertEquals(BarcodeFormat.CODE_128 to "9616000011112222", barcode.barcodeFormat to barcode.text)
    }

    /** The sharer withdraws a share from their own phone, then Jan leaves card details for home. */
    private fun withdrawAndReturnHome(activity: MainActivity, login: String, pin: String, shareId: String) {
        val service = get<MkartaService>()
        // Logs in as the sharer through the service to get that account's card UID, then deletes
        // the share by its id.
        runBlocking { service.deleteSharedCard(ShareCardAcceptRequest(service.login(LoginRequest(login, pin)).body()!!.cardUID, shareId)) }
        // Opening details and going back returns to the home screen, which fetches the shared
        // cards again.
        activity.findViewById<View>(R.id.more_toolbar).performClick(); settle()
        activity.onBackPressedDispatcher.onBackPressed(); settle()
    }

    @Test
    fun selectionSurvivesRefetchUntilItsShareIsGone() {
        val activity = janWithTwoSharedCards()
        tapCard(activity, "Anna Nowak")
        // The second listed share is the one added by janWithTwoSharedCards.
        val annasShare = runBlocking { get<MkartaApiRepository>().sharedCardCheck() }.body()!!.shareList[1].shareId!!
        withdrawAndReturnHome(activity, "piowis", "1111", "s1")
        waitFor { listed(activity) == listOf("Moja karta") }
        // The selected card's share still exists, so the selection is kept while the list loses
        // s1.
        assertEquals("Anna Nowak", selected(activity, R.id.itsOwner))
        // Without the selected card's share the selection falls back to the own card.
        withdrawAndReturnHome(activity, "annnow", "4321", annasShare)
        waitFor { selected(activity, R.id.cardNr) == own }
        assertEquals(emptyList<String>(), listed(activity))
    }
}

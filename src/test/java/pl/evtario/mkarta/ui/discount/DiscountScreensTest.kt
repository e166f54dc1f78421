/*
 * Drives the discount feature through MainActivity against the stub API server: the list, the
 * filter screen, details and the map. Views are looked up in the fragment currently shown. Each
 * row is turned into its visible texts by a depth-first walk, so the assertions compare plain
 * string lists. The list's DiscountListViewModel is taken from the discount_sub_graph back stack
 * entry, which lets tests hand it a location. The tests cover location permission granted and
 * denied, a stopped server, search, applying and dropping filters, restoring state after the
 * activity is destroyed, and details that hide what a discount lacks.
 */
package pl.evtario.mkarta.ui.discount

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.main.MainActivity
import stub.api.ApiStub

class DiscountScreensTest : AppTest() {
    /**
     * Discount titles in the list's default order. Tests state expected orders as indexes into
     * this list.
     */
    private val titles = listOf("Tańszy bilet do kina", "Wstęp do muzeum 10 zł taniej", "Basen z rabatem 30%",
        "Karnet na siłownię 25 zł taniej", "Kawa i ciasto 10% taniej", "Obiad dnia 15 zł taniej")

    private fun <T : View> MainActivity.view(id: Int) = screen().requireView().findViewById<T>(id)

    /**
     * A hidden view is skipped together with all its children, so only text a user would see is
     * compared. Views that are neither text nor groups add nothing.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row views of the shown screen's list, laid out. */
    private fun MainActivity.rowViews(): List<View> {
        // A fixed 1080 by 9000 size, large enough that every row of these lists is laid out and
        // present as a child.
        val rv = view<RecyclerView>(R.id.recyclerView)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 9000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun MainActivity.rows() = rowViews().map { texts(it) }

    private fun MainActivity.tapFilter(label: String) {
        // Filter entries are CheckBox rows, so the first row whose text equals the label is the
        // one tapped.
        rowViews().first { (it as? CheckBox)?.text == label }.performClick()
        settle()
    }

    private fun MainActivity.checkedFilters() =
        rowViews().filterIsInstance<CheckBox>().filter { it.isChecked }.map { it.text.toString() }

    /**
     * The view model is scoped to the sub-graph's back stack entry, so this returns the instance
     * the list and filter fragments share.
     */
    private fun MainActivity.listViewModel() = ViewModelProvider(Navigation.findNavController(this, R.id.nav_host_fragment)
        .getBackStackEntry(R.id.discount_sub_graph))[DiscountListViewModel::class.java]

    private fun openDiscounts(grant: Boolean = false): MainActivity {
        // Permissions are granted on the application before the activity starts, so they are in
        // place when the list first asks.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        loginAs("jankow", "1234")
        val activity = startMain().get()
        activity.findViewById<View>(R.id.discountButton).performClick()
        // Six rows is the number of discounts the stub returns.
        waitFor { activity.screen() is DiscountListFragment && activity.rows().size == 6 }
        return activity
    }

    @Test
    fun listShowsDiscountsAndSortsByDistance() {
        // Permission granted: getLastLocation fails here (no Google Play services, ApiException 17),
        // so the list comes without distances; a location is then handed to the view model.
        val activity = openDiscounts(grant = true)
        assertEquals(listOf("Tańszy bilet do kina", "Kino Pod Gwiazdami", "Katowice, ul. Mariacka 12", "Kultura",
            "01.01.2025 - 31.12.2026", "20%"), activity.rows()[0])
        assertEquals("10.00 zł", activity.rows()[1].last())
        // Giving the view model a location re-sorts the list by distance. Discounts with a place
        // show their distance in the last column; those without keep their value and go last.
        activity.listViewModel().currentLocation = Location("test").apply { latitude = 50.2541; longitude = 19.0189 }
        settle()
        val rows = activity.rows()
        // Ascending distance: titles 1, 0, 4 and 2 have places, 3 and 5 do not.
        assertEquals(listOf(1, 0, 4, 2, 3, 5).map { titles[it] }, rows.map { it[0] })
        assertEquals(listOf("0m", "482m", "672m", "2.3km", "25.00 zł", "15.00 zł"), rows.map { it.last() })
    }

    @Test
    fun withoutPermissionListWorksAndRationaleAsksAgain() {
        val activity = openDiscounts()
        // The permission request is started as an activity for result, and its intent is needed to
        // deliver a result back.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Denial is delivered through the extras that the platform's permission result contract
        // reads for permission names and grant results.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED)))
        settle()
        // Without a location, the list keeps its default order and shows values instead of
        // distances.
        assertEquals(titles, activity.rows().map { it[0] })
        assertEquals(listOf("20%", "10.00 zł"), activity.rows().take(2).map { it.last() })

        // Denied before: coming back to the list explains first and asks again only after OK.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        // Kept to show that no new request is made while the rationale dialog is up, and that a
        // new one follows OK.
        val denied = shadowOf(activity).lastRequestedPermission
        // Going to the card screen and back enters the list again, which checks the permission
        // again.
        activity.findViewById<View>(R.id.cardButton).performClick()
        settle()
        activity.findViewById<View>(R.id.discountButton).performClick()
        settle()
        val dialog = latestDialog()!!
        assertEquals(activity.getString(R.string.location_permission_rationale), texts(dialog.window!!.decorView)[0])
        assertSame(denied, shadowOf(activity).lastRequestedPermission)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertNotSame(denied, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun serverDownShowsNetworkError() {
        loginAs("jankow", "1234")
        val activity = startMain().get()
        // The server is stopped after the activity starts, so login has already gone through. The
        // finally block starts a new stub from the project root and stores it back in server
        // whatever the outcome.
        server.stop()
        try {
            activity.findViewById<View>(R.id.discountButton).performClick()
            waitFor { latestDialog()?.isShowing == true }
            assertEquals(activity.getString(R.string.error_network), texts(latestDialog()!!.window!!.decorView)[0])
            // With the request failed, the list stays empty behind the error dialog.
            assertEquals(0, activity.rows().size)
        } finally {
            server = ApiStub.start(ApiStub.findProjectRoot())
        }
    }

    @Test
    fun searchNarrowsByNameIgnoringCaseAndAccents() {
        val activity = openDiscounts()
        val search = activity.view<EditText>(R.id.search)
        // Upper case without Polish letters still finds Tańszy, and silownie finds siłownię, so
        // matching ignores case and diacritics.
        search.setText("TANSZY")
        settle()
        assertEquals(listOf(titles[0]), activity.rows().map { it[0] })
        assertEquals(View.VISIBLE, activity.view<View>(R.id.clear).visibility)
        search.setText("silownie")
        settle()
        assertEquals(listOf(titles[3]), activity.rows().map { it[0] })
        // The clear button empties the field, hides itself and brings back every title.
        activity.view<View>(R.id.clear).performClick()
        settle()
        assertEquals("", search.text.toString())
        assertEquals(View.GONE, activity.view<View>(R.id.clear).visibility)
        assertEquals(titles, activity.rows().map { it[0] })
    }

    @Test
    fun filtersApplyOrAreDroppedOnLeaving() {
        val activity = openDiscounts()
        activity.findViewById<View>(R.id.more_toolbar).performClick()
        waitFor { activity.screen() is DiscountFilterFragment }
        // The last four entries are the category header and the three categories, after the
        // threshold rows.
        assertEquals(listOf("Kategorie", "Kultura", "Sport i rekreacja", "Gastronomia"), activity.rows().takeLast(4).map { it[0] })
        // Five taps leave four entries checked: percent thresholds allow one at a time, so Powyżej
        // 30% replaces Powyżej 10%.
        listOf("Powyżej 10%", "Powyżej 30%", "Powyżej 10.00 zł", "Sport i rekreacja", "Gastronomia").forEach { activity.tapFilter(it) }
        assertEquals(listOf("Powyżej 30%", "Powyżej 10.00 zł", "Sport i rekreacja", "Gastronomia"), activity.checkedFilters())
        activity.view<View>(R.id.applyButton).performClick()
        waitFor { activity.screen() is DiscountListFragment }
        // Discounts that match both the applied thresholds and the two categories: titles 2, 3 and
        // 5.
        assertEquals(listOf(2, 3, 5).map { titles[it] }, activity.rows().map { it[0] })

        activity.findViewById<View>(R.id.more_toolbar).performClick()
        settle()
        activity.tapFilter("Kultura")
        // Back without apply drops the Kultura tap. The list is unchanged, and reopening the
        // filters shows the last applied set.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.screen() is DiscountListFragment }
        assertEquals(listOf(2, 3, 5).map { titles[it] }, activity.rows().map { it[0] })
        activity.findViewById<View>(R.id.more_toolbar).performClick()
        settle()
        assertEquals(listOf("Powyżej 30%", "Powyżej 10.00 zł", "Sport i rekreacja", "Gastronomia"), activity.checkedFilters())
    }

    @Test
    fun filterScreenComesBackAfterProcessDeath() {
        loginAs("jankow", "1234")
        val controller = startMain()
        controller.get().findViewById<View>(R.id.discountButton).performClick()
        settle()
        controller.get().findViewById<View>(R.id.more_toolbar).performClick()
        settle()
        val state = Bundle()
        // Saves state, then tears the activity down. The new activity is set up from that Bundle,
        // as after process death.
        controller.saveInstanceState(state).pause().stop().destroy()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        // the new DiscountListViewModel comes from Koin; list and filters share it again
        waitFor { activity.screen() is DiscountFilterFragment && activity.rows().size >= 12 }
        activity.tapFilter("Powyżej 30%")
        activity.view<View>(R.id.applyButton).performClick()
        // One percent threshold with no category applied leaves title 2 alone.
        waitFor { activity.screen() is DiscountListFragment && activity.rows().map { it[0] } == listOf(titles[2]) }
    }

    @Test
    fun detailsAndMapOfDiscount() {
        // the cinema's coordinates come with decimal commas
        restartServerWith { it.replace("\"50.2575\"", "\"50,2575\"").replace("\"19.0231\"", "\"19,0231\"") }
        val activity = openDiscounts()
        activity.listViewModel().currentLocation = Location("test").apply { latitude = 50.2541; longitude = 19.0189 }
        settle()
        // After sorting by distance, row 1 is the cinema, title 0, at 482 m.
        activity.rowViews()[1].performClick()
        waitFor { activity.screen() is DiscountDetailsFragment }
        val details = texts(activity.screen().requireView())
        assertEquals(listOf("Kasa biletowa", "482m", "Katowice, ul. Mariacka 12", titles[0],
            "Zniżka na bilety na seanse od poniedziałku do czwartku."), details.take(5))
        // containsAll because the order of these detail fields is not asserted.
        assertTrue(details.containsAll(listOf("Miesięcznie", "Procentowa", "20%", "4", "Kultura")))
        activity.view<View>(R.id.showOnMap).performClick()
        waitFor { activity.screen() is DiscountMapFragment }
        listOf(R.id.title, R.id.distance, R.id.address, R.id.name, R.id.description).map { activity.view<TextView>(it).text.toString() }
            .let { assertEquals(details.take(5), it) }
        activity.view<View>(R.id.navigate).performClick()
        // Takes started activities one by one until the ACTION_VIEW intent, skipping any others
        // that were started.
        val intent = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("geo:0,0?q=50.2575,19.0231 (Kasa biletowa)", intent.data.toString())
        activity.view<View>(R.id.close).performClick()
        waitFor { activity.screen() is DiscountDetailsFragment }
    }

    @Test
    fun detailsHideWhatTheDiscountLacks() {
        val activity = openDiscounts()
        // In the default order, row 3 has no place, description or maximum value. Row 2 below has
        // a maximum value and a place.
        activity.rowViews()[3].performClick()
        waitFor { activity.screen() is DiscountDetailsFragment }
        assertEquals(listOf(View.GONE, View.GONE, View.GONE),
            listOf(R.id.showOnMap, R.id.description, R.id.maxValue).map { activity.view<View>(it).visibility })
        // With no place the value field still shows the amount.
        assertEquals("25.00 zł", activity.view<TextView>(R.id.valueOrPercen).text.toString())
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.screen() is DiscountListFragment }
        activity.rowViews()[2].performClick()
        waitFor { activity.screen() is DiscountDetailsFragment }
        assertEquals("15.00 zł", activity.view<TextView>(R.id.maxValue).text.toString())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.showOnMap).visibility)
    }
}

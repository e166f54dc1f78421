package pl.evtario.mkarta.ui.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R

class MainActivityTest : AppTest() {
    @Test
    fun homeShowsOwnCardAfterLogin() {
        loginAs("jankow", "1234")
        val activity = startMain().get()
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0 > 0 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.selectedCard).visibility)
    }
}

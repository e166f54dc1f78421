/*
 * Exercises MessagingService against the API server. A new push token is registered first with
 * action START and no card. After login it is registered again with LOGIN and the card UID, and it
 * is sent again when SplashActivity starts. A data message becomes a notification whose content
 * intent opens PushActivity showing its title and body.
 */
package pl.evtario.mkarta.service

import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.ui.push.PushActivity
import pl.evtario.mkarta.ui.splash.SplashActivity

class MessagingServiceTest : AppTest() {
    /**
     * A getter rather than a val, so each use builds and creates a fresh service.
     */
    private val service get() = Robolectric.buildService(MessagingService::class.java).create().get()

    @Test
    fun newTokenIsSentAsStartThenAsLoginAndResentAtStart() {
        service.onNewToken("token-1")
        // waitFor is needed because the registration reaches the server from another thread.
        waitFor { server.pushes().any { it["IDENT"] == "token-1" && it["ACTION"] == "START" && it["CARDUID"] == null } }
        loginAs("jankow", "1234")
        val cardUid = get<AuthorizationRepository>().cardUID
        waitFor { server.pushes().any { it["IDENT"] == "token-1" && it["ACTION"] == "LOGIN" && it["CARDUID"] == cardUid } }
        // The count is taken first, so the wait looks for a new push from the splash screen rather
        // than an earlier one.
        val sent = server.pushes().size
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor { server.pushes().size > sent }
        assertEquals("token-1", server.pushes().last()["IDENT"])
    }

    @Test
    fun pushShowsNotificationThatOpensPushActivity() {
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("title", "Nowa zniżka")
            putString("body", "Kino -20%")
        }))
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Nowa zniżka", notification.extras.getString("android.title"))
        // savedIntents holds the Intent the PendingIntent was built from, so PushActivity starts
        // with what a tap would deliver.
        val intent = shadowOf(notification.contentIntent).savedIntents.last()
        val push = Robolectric.buildActivity(PushActivity::class.java, intent).setup().get()
        assertEquals("Nowa zniżka", push.findViewById<TextView>(R.id.pushTitle).text)
        assertEquals("Kino -20%", push.findViewById<TextView>(R.id.pushBody).text)
        val toolbar = push.findViewById<Toolbar>(R.id.toolbar)
        // The navigation button has no id, so it is found by matching its content description to
        // the toolbar's.
        val back = (0 until toolbar.childCount).map(toolbar::getChildAt)
            .first { it.contentDescription == toolbar.navigationContentDescription }
        back.performClick()
        assertTrue(push.isFinishing)
    }
}

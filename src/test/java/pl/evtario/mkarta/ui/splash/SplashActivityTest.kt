package pl.evtario.mkarta.ui.splash

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.ui.login.LoginActivity
import pl.evtario.mkarta.ui.main.MainActivity

class SplashActivityTest : AppTest() {
    @Test
    fun newUserLandsOnLoginScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.findViewById<View>(R.id.loginButton))
    }

    @Test
    fun authorizedUserGoesToMainActivity() {
        get<AuthorizationRepository>().authorize("card-uid")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}

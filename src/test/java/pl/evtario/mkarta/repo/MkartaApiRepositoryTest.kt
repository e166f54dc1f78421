package pl.evtario.mkarta.repo

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import pl.evtario.mkarta.AppTest

class MkartaApiRepositoryTest : AppTest() {
    @Test
    fun loginWithGoodAndWrongPin() {
        val repo = get<MkartaApiRepository>()
        val wrong = runBlocking { repo.login("jankow", "0000", true) }
        assertEquals(401, wrong.code())
        assertEquals("", repo.currentCardUUID)

        val good = runBlocking { repo.login("jankow", "1234", true) }
        assertTrue(good.isSuccessful)
        val uid = good.body()!!.cardUID
        assertFalse(uid.isEmpty())
        assertEquals(uid, repo.currentCardUUID)
        assertEquals(uid, get<AuthorizationRepository>().savedCardUID)
    }
}

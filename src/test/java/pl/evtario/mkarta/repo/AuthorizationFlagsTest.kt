/*
 * Checks how AuthorizationRepository's autoLogin and useBiometric flags decide whether the
 * authorized card UID is kept in savedCardUID. It also checks what clearing resets and when
 * shouldAskForBiometric returns true.
 */
package pl.evtario.mkarta.repo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import pl.evtario.mkarta.AppTest

class AuthorizationFlagsTest : AppTest() {
    @Test
    fun storedCardFollowsFlags() {
        val repository = get<AuthorizationRepository>()
        repository.autoLogin = false
        repository.authorize("uid-1")
        // With both flags off, authorize sets the card but stores nothing. Turning biometric on
        // then stores it at once without switching autoLogin on.
        assertEquals("", repository.savedCardUID)
        repository.useBiometric = true
        assertEquals("uid-1", repository.savedCardUID)
        assertFalse(repository.autoLogin)
        repository.clearCardUID()
        assertFalse(repository.isUserAuthorized())
        repository.biometricSuccess()
        assertEquals("uid-1", repository.cardUID)
        repository.useBiometric = false
        assertEquals("", repository.savedCardUID)
        repository.autoLogin = true
        assertEquals("uid-1", repository.savedCardUID)
        repository.clearAuthorizationData()
        // After clearAuthorizationData there is no saved or current card, biometric is off and
        // autoLogin is on.
        assertEquals(listOf("", "", false, true), listOf(repository.savedCardUID, repository.cardUID, repository.useBiometric, repository.autoLogin))
    }

    @Test
    fun asksForBiometricOncePerLogin() {
        val repository = get<AuthorizationRepository>()
        // It asks only when the login differs from the previous one asked about: a, a, b, a gives
        // true, false, true, true.
        assertEquals(listOf(true, false, true, true), listOf("a", "a", "b", "a").map { repository.shouldAskForBiometric(it) })
        repository.clearAuthorizationData()
        assertTrue(repository.shouldAskForBiometric("a"))
    }
}

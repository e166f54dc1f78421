/*
 * Sends hex-encoded command APDUs straight to HostCardEmulatorService.processCommandApdu and
 * compares the hex reply. One test selects and then reads the card shared through
 * NfcShareRepository. The other lists the status word returned for each unexpected or malformed
 * command.
 */
package pl.evtario.mkarta.service

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import pl.calnovan.NfcUtils.Companion.hexStringToByteArray
import pl.calnovan.NfcUtils.Companion.toHexString
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.repo.NfcShareRepository

class HostCardEmulatorServiceTest : AppTest() {
    /**
     * Lazy, so the service is built on the first send, after the test setup has run.
     */
    private val service by lazy { Robolectric.buildService(HostCardEmulatorService::class.java).create().get() }

    private fun send(apdu: String) = service.processCommandApdu(apdu.hexStringToByteArray(), null).toHexString()

    @Test
    fun readerSelectsTheAppAndReadsTheSharedCardNumber() {
        assertEquals("9000", send("00A4040007F039415059010000"))
        get<NfcShareRepository>().shareCard("9616000011112222", true)
        // The reply is the shared number's hex digits with 9000 appended.
        assertEquals("96160000111122229000", send("00B0000008"))
        // switching off another card leaves the shared one readable
        get<NfcShareRepository>().shareCard("9616000033334444", false)
        assertEquals("96160000111122229000", send("00B0000008"))
    }

    @Test
    fun readerGetsStatusWordsForWrongCommands() {
        assertEquals("6A82", send("00B0000008")) // no card shared
        assertEquals("6E00", send("80A4040007F039415059010000")) // wrong CLA
        assertEquals("6F00", send("00A4040007F039415059010100")) // another AID
        assertEquals("6F00", send("00A4040007F0")) // too short
        assertEquals("6D00", send("00CA000000")) // unknown INS
        assertEquals("6700", send("00B0000010")) // Le other than 8
        get<NfcShareRepository>().shareCard("9616000011112222", false)
        assertEquals("6A82", send("00B0000008")) // sharing switched off
    }
}

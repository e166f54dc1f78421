/*
 * Emulates an NFC card for a reader. Each incoming APDU is hex-encoded and dispatched on its
 * instruction byte to a SELECT or a READ BINARY handler, and each reply is a status word from the
 * companion constants. SELECT succeeds only when the class byte and the AID read from resources
 * both match. READ BINARY returns the card number held by the injected share repository, followed
 * by 9000. onCreate must set the aid field before any command is processed.
 */
package pl.evtario.mkarta.service

import android.nfc.cardemulation.HostApduService
import android.os.Bundle

import org.koin.android.ext.android.inject

import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.NfcShareRepository
import pl.calnovan.NfcUtils.Companion.hexStringToByteArray
import pl.calnovan.NfcUtils.Companion.toHexString

import timber.log.Timber

class HostCardEmulatorService : HostApduService() {

    private val nfcShareRepository by inject<NfcShareRepository>()

    lateinit var aid: String

    override fun onCreate() {
        super.onCreate()
        Timber.d("hce service created")
        aid = getString(R.string.nfc_key_aid)
    }

    override fun onDeactivated(reason: Int) {
        Timber.d("hce Deactivated: " + reason)
    }

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray {
        Timber.d("hce in: " + commandApdu.toHexString())

        val hexCommandApdu = commandApdu.toHexString()
        // Characters 2 and 3 of the hex string hold the INS byte, so "00A40400..." gives "A4".
        val result = if (hexCommandApdu.substring(2, 4) == SELECT_INS) {
            processSelect(hexCommandApdu)
        } else if (hexCommandApdu.substring(2, 4) == READ_BINARY_INS) {
            processReadBinary(hexCommandApdu)
        } else
            return INS_NOT_SUPPORTED


        Timber.d("hce out: " + result.toHexString())
        return result
    }


    /**
     * 00 - CLA
     * A4 - INS
     * 04 - P1
     * 00 - P2
     * 07 - lc - 7 byte AID
     * F0394150590100 - aid
     * 00 - le
     * 	 */
    private fun processSelect(hexCommandApdu: String): ByteArray {

        // The 10 hex characters cover CLA, INS, P1, P2 and Lc, so a 14-character aid gives a
        // minimum of 24 characters.
        val minimalRequestLength = aid.length + 10

        //min cmd length
        if (hexCommandApdu.length < minimalRequestLength) {
            return STATUS_FAILED
        }

        //wrong cla
        val cla = hexCommandApdu.substring(0, 2)
        if (cla != DEFAULT_CLA) {
            return CLA_NOT_SUPPORTED
        }

        // Characters 10 to 23 are the 7 AID bytes that follow the 5-byte header.
        val aidCandidateString = hexCommandApdu.substring(10, 24)

        //aid mismatch
        if (aidCandidateString != aid) {
            return STATUS_FAILED
        }

        return STATUS_SUCCESS
    }

    /**
     * [class=00] [ins=b0] [uH] [uL] [nBytes=08]
     */
    private fun processReadBinary(hexCommandApdu: String): ByteArray {

        // Le is the fifth byte; P1 and P2 are never used as an offset. Without it the length is wrong.
        if (hexCommandApdu.length < 10) {
            return WRONG_LE
        }
        val hexLe = hexCommandApdu.substring(8, 10)

        // For example, "00B0000008" gives "08", which parses to 8.
        val le: Int = hexLe.toInt(16)

        //wrong le
        if (le != 8) {
            return WRONG_LE
        }

        val sharedCardNumber = nfcShareRepository.sharedCardNumber


        // The card number is used as hex, and the 9000 success word is appended to it, so the
        // reply is the card bytes followed by the status; an empty number gives 6A82 instead.
        return if (sharedCardNumber.isNotEmpty()) {
            (sharedCardNumber + "9000").hexStringToByteArray()
        } else
            FILE_NOT_FOUND
    }


    /**
     * The first group holds the hex status words sent back to the reader; the last three are
     * two-character strings compared against slices of the hex-encoded command.
     */
    companion object {
        // "OK" status
        val STATUS_SUCCESS = "9000".hexStringToByteArray()

        val STATUS_FAILED = "6F00".hexStringToByteArray()

        val CLA_NOT_SUPPORTED = "6E00".hexStringToByteArray()

        val INS_NOT_SUPPORTED = "6D00".hexStringToByteArray()

        val FILE_NOT_FOUND = "6A82".hexStringToByteArray()

        val WRONG_LE = "6700".hexStringToByteArray()

        val SELECT_INS = "A4"
        val READ_BINARY_INS = "B0"
        val DEFAULT_CLA = "00"

    }
}

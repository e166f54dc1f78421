/*
 * Keeps per-card NFC sharing choices and NFC flags in the default SharedPreferences. The choices
 * are held in memory as a set of ShareCardData. They are loaded once at construction and mirrored
 * to preferences as a JSON array. shareCard updates that set and the one remembered shared card
 * number, and isCardShared falls back to the stored default for cards with no entry.
 */
package pl.evtario.mkarta.repo

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import pl.calnovan.PreferenceHelper
import pl.calnovan.PreferenceHelper.get
import pl.calnovan.PreferenceHelper.set

class NfcShareRepository(
    private val context: Context,
    private val moshi: Moshi,
    private val authorizationRepository: AuthorizationRepository
) {
    private val sharedCardsAdapter: JsonAdapter<Set<ShareCardData>> =
        moshi.adapter<Set<ShareCardData>>(
            Types.newParameterizedType(
                Set::class.java,
                ShareCardData::class.java
            )
        )
    private val prefs: SharedPreferences = PreferenceHelper.defaultPrefs(context)
    var defaultNfcShareValue: Boolean
        get() = prefs[DEFAULT_NFC_SHARE_KEY, false]
        set(value) = prefs.set(DEFAULT_NFC_SHARE_KEY, value)
    var showedNfcDialog: Boolean
        get() = prefs[SHOWED_NFC_DIALOG_KEY, false]
        set(value) = prefs.set(SHOWED_NFC_DIALOG_KEY, value)
    var sharedCardNumber: String
        get() = prefs[SHARED_CARD_NUMBER_KEY, ""]
        set(value) = prefs.set(SHARED_CARD_NUMBER_KEY, value)
    private var sharedCards: Set<ShareCardData> = emptySet()

    init {
        // A missing key reads as an empty array, and writing it back through setSharedCards makes
        // memory and storage match from the start.
        setSharedCards(sharedCardsAdapter.fromJson(prefs[SHARED_CARDS_KEY, "[]"]) ?: emptySet())
        // Without auto login, the remembered shared card number is cleared each time the
        // repository is built.
        if (!authorizationRepository.autoLogin) {
            sharedCardNumber = ""
        }
    }

    private fun setSharedCards(value: Set<ShareCardData>) {
        sharedCards = value
        prefs.set(SHARED_CARDS_KEY, sharedCardsAdapter.toJson(value))
    }

    fun isCardShared(cardNumber: String): Boolean {
        // Example: a card with no entry, with defaultNfcShareValue set to true, gives true.
        return sharedCards.find { it.cardNumber == cardNumber }?.isShared ?: defaultNfcShareValue
    }

    fun shareCard(cardNumber: String, share: Boolean) {
        // Removing the old entry first keeps one entry per card. Data class equality compares both
        // fields, so just adding could leave ("A", true) beside ("A", false).
        setSharedCards(sharedCards.filterNot { it.cardNumber == cardNumber }.plus(ShareCardData(cardNumber, share)).toSet())
        // Only one card number is remembered: sharing another card replaces it, and unsharing
        // clears it only when it held that card's number.
        if (share) {
            sharedCardNumber = cardNumber
        } else if (sharedCardNumber == cardNumber) {
            sharedCardNumber = ""
        }
    }

    fun isNfcAvailable(): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
    }

    companion object {
        val SHARED_CARD_NUMBER_KEY = "shared_card_number"
        val SHOWED_NFC_DIALOG_KEY = "showed_nfc_dialog"
        val DEFAULT_NFC_SHARE_KEY = "default_nfc_share"
        val SHARED_CARDS_KEY = "shared_cards"
    }
}

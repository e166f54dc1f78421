/*
 * Holds the card UID that marks a logged-in user in memory and keeps it, with the auto-login and
 * biometric choices, the last login asked about biometrics and a push token, in encrypted shared
 * preferences keyed by a MasterKey. The constructor builds the key, opens or recreates the store,
 * then restores the UID only when auto-login is on. authorize, biometricSuccess and the clear
 * methods move the UID between memory and storage. The autoLogin and useBiometric setters rewrite
 * the stored UID so that it is kept only while at least one of them is enabled.
 */
package pl.evtario.mkarta.repo

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class AuthorizationRepository(private val context: Context) {
    private lateinit var masterKey: MasterKey
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * An empty value means no user is authorized, which is what isUserAuthorized checks.
     */
    var cardUID = ""
        private set

    private fun createEncryptedSharedPreferences(): SharedPreferences {
        return EncryptedSharedPreferences.create(
            context,
            PREFS_FILE_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    var savedCardUID: String
        get() = sharedPreferences.getString(CARD_UID_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(CARD_UID_KEY, value).apply()

    var autoLogin: Boolean
        get() = sharedPreferences.getBoolean(AUTO_LOGIN_KEY, true)
        set(value) {
            sharedPreferences.edit().putBoolean(AUTO_LOGIN_KEY, value).apply()
            // The stored UID is kept while either flag is on. For example, turning auto-login off
            // while biometrics are off clears it.
            savedCardUID = if (!value && !useBiometric) "" else cardUID
        }
    var useBiometric: Boolean
        get() = sharedPreferences.getBoolean(USE_BIOMETRIC_KEY, false)
        set(value) {
            sharedPreferences.edit().putBoolean(USE_BIOMETRIC_KEY, value).apply()
            savedCardUID = if (!value && !autoLogin) "" else cardUID

            if (value) {
                // The nested autoLogin setter then sees useBiometric already true and keeps the
                // stored UID, so enabling biometrics turns auto-login off without losing the UID.
                autoLogin = false
            }
        }
    var askedForBiometricLogin: String
        get() = sharedPreferences.getString(ASKED_FOR_BIOMETRIC_LOGIN_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(ASKED_FOR_BIOMETRIC_LOGIN_KEY, value).apply()

    var pushToken: String
        get() = sharedPreferences.getString(PUSH_TOKEN, "") ?: ""
        set(value) = sharedPreferences.edit().putString(PUSH_TOKEN, value).apply()

    init {
        masterKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // If the encrypted preferences can't be opened, discard the stored file and create it anew
        sharedPreferences = try {
            createEncryptedSharedPreferences()
        } catch (e: Exception) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // deleteSharedPreferences exists only from API 24, so older versions clear and
                // commit the file instead.
                context.deleteSharedPreferences(PREFS_FILE_NAME)
            } else {
                context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().clear()
                    .commit()
            }
            createEncryptedSharedPreferences()
        }

        cardUID = ""
        // On a fresh store autoLogin defaults to true. With biometrics only, cardUID stays empty
        // until biometricSuccess copies it in.
        if (autoLogin) {
            if (savedCardUID.isNotEmpty()) {
                cardUID = savedCardUID
            }
        }
    }

    fun authorize(cardUID: String) {
        this.cardUID = cardUID

        if (autoLogin || useBiometric) {
            savedCardUID = cardUID
        }
    }

    fun clearAuthorizationData() {
        askedForBiometricLogin = ""
        useBiometric = false
        // useBiometric = false clears the stored UID only when auto-login is off, so it is cleared
        // here unconditionally. The autoLogin value itself is left unchanged.
        savedCardUID = ""
        cardUID = ""
    }

    fun clearCardUID() {
        cardUID = ""
    }

    fun isUserAuthorized(): Boolean {
        return cardUID.isNotEmpty()
    }

    fun shouldAskForBiometric(login: String): Boolean {
        // Returns true only for a login that differs from the last one recorded, then records it,
        // so a second call with the same login returns false.
        val value = askedForBiometricLogin == login
        askedForBiometricLogin = login
        return !value
    }

    fun biometricSuccess() {
        cardUID = savedCardUID
    }

    companion object {
        private const val PREFS_FILE_NAME = "prefs"
        private const val CARD_UID_KEY = "card_uid"
        private const val AUTO_LOGIN_KEY = "auto_login"
        private const val USE_BIOMETRIC_KEY = "use_biometric"
        private const val ASKED_FOR_BIOMETRIC_LOGIN_KEY = "asked_for_biometric_login"
        private const val PUSH_TOKEN = "push_token"
    }
}

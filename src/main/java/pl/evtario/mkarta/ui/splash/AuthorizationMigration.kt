/*
 * Moves login state kept under these preference keys into AuthorizationRepository by logging in
 * again. A caller checks shouldMigrateAuthorization and then calls migrateAuthorization with a
 * continuation. The coroutine reads the stored credentials and flags, sets the biometric flag on
 * the repository and logs in through MkartaApiRepository. On success, on missing credentials or on
 * a non-network failure, the keys are wiped and the callback runs on the main thread. On a network
 * failure a dialog lets the user retry the whole migration or finish the activity.
 */
package pl.evtario.mkarta.ui.splash

import android.app.Activity
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.calnovan.PreferenceHelper
import pl.calnovan.alertDialog
import java.io.IOException
import java.net.UnknownHostException

class AuthorizationMigration(
    private val context: Activity,
    private val mkartaApiRepository: MkartaApiRepository,
    private val authorizationRepository: AuthorizationRepository
) {
    /**
     * These default preferences are both read and cleared here, so every step below works on the
     * same stored entries.
     */
    private val prefs: SharedPreferences = PreferenceHelper.defaultPrefs(context)

    /**
     * Only these two markers start a migration; USER_KEY or PASSWORD_KEY stored alone return
     * false.
     */
    fun shouldMigrateAuthorization() =
        prefs.contains(AUTOLOGIN_ENABLED_KEY) ||
        prefs.contains(BIOMETRIC_USER_KEY)

    /**
     * Runs in the activity's lifecycle scope, so a destroyed activity gets no callback or dialog.
     */
    fun migrateAuthorization(callback: () -> Unit) {
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.Default) {
            // Plain keys win over biometric ones, and each field falls back on its own, so
            // username and password may come from different pairs.
            val username = prefs.getString(USER_KEY, null) ?: prefs.getString(BIOMETRIC_USER_KEY, null)
            val password = prefs.getString(PASSWORD_KEY, null) ?: prefs.getString(BIOMETRIC_PASSWORD_KEY, null)
            val rememberMe = prefs.getBoolean(AUTOLOGIN_ENABLED_KEY, false)
            val useBiometric = prefs.getBoolean(BIOMETRIC_KEY, false)
            // A missing value, or a stored null, becomes the empty string before it reaches
            // shouldAskForBiometric.
            val askedForBiometric = prefs.getString(ASKED_FOR_BIOMETRIC_BIOMETRIC_KEY, "") ?: ""

            // This is set before any branch, so the flag reaches the repository even when the
            // login is skipped or fails.
            authorizationRepository.useBiometric = useBiometric

            // user is not logged; clear old values and pass further
            if (username == null || password == null) {
                withContext(Dispatchers.Main) {
                    clearOldAuthorization()
                    callback()
                }
            } else { // user is logged
                // log in again with the stored credentials
                with (safeExecute { mkartaApiRepository.login(username, password, rememberMe) }) {
                    // login succeeded
                    if (data?.cardUID?.isNotEmpty() == true) {
                        // Success means a non-empty card UID; when autologin was off, clearCardUID
                        // is called right after that login.
                        if (!rememberMe) {
                            authorizationRepository.clearCardUID()
                        }
                        authorizationRepository.shouldAskForBiometric(askedForBiometric)

                        // Clearing runs on Dispatchers.Default here, and the callback runs on the
                        // main thread only after it.
                        clearOldAuthorization()

                        withContext(Dispatchers.Main) {
                            callback()
                        }
                        // login failed with network error - prompt user and try again
                    } else if (error?.cause is IOException || error?.cause is UnknownHostException) {
                        withContext(Dispatchers.Main) {
                            // The keys are kept on this path, so a retry reads the same
                            // credentials again.
                            context.alertDialog(
                                message = context.getString(R.string.error_network),
                                positiveBtnLabel = context.getString(R.string.retry),
                                negativeBtnLabel = context.getString(R.string.cancel),
                                callback = { result ->
                                    if (result)
                                        migrateAuthorization(callback)
                                    else
                                        context.finish()
                                }
                            )
                        }
                        // login failed; clear old values and pass further
                    } else {
                        clearOldAuthorization()
                        withContext(Dispatchers.Main) {
                            callback()
                        }
                    }
                }
            }
        }
    }

    private fun clearOldAuthorization() {
        // commit writes synchronously, so once the callback runs, shouldMigrateAuthorization
        // returns false.
        prefs.edit()
                .remove(AUTOLOGIN_ENABLED_KEY)
                .remove(USER_KEY)
                .remove(PASSWORD_KEY)
                .remove(BIOMETRIC_USER_KEY)
                .remove(BIOMETRIC_PASSWORD_KEY)
                .remove(BIOMETRIC_KEY)
                .remove(ASKED_FOR_BIOMETRIC_BIOMETRIC_KEY)
                .commit()
    }

    companion object {
        /**
         * Each value matches its constant's name; changing a value would leave entries stored
         * under the old name unread and uncleared.
         */
        const val AUTOLOGIN_ENABLED_KEY = "AUTOLOGIN_ENABLED_KEY"
        const val USER_KEY = "USER_KEY"
        const val PASSWORD_KEY = "PASSWORD_KEY"
        const val BIOMETRIC_USER_KEY = "BIOMETRIC_USER_KEY"
        const val BIOMETRIC_PASSWORD_KEY = "BIOMETRIC_PASSWORD_KEY"
        const val BIOMETRIC_KEY = "BIOMETRIC_KEY"
        const val ASKED_FOR_BIOMETRIC_BIOMETRIC_KEY = "ASKED_FOR_BIOMETRIC_BIOMETRIC_KEY"
    }
}

/*
 * Picks the first screen after launch. onCreate runs an authorization migration when one is needed
 * and passes runNextActivity as its completion callback; otherwise it calls runNextActivity
 * directly. runNextActivity may first ask about NFC sharing and re-enter itself with the answer
 * stored. It then opens the main or login screen, refreshes the push token and closes the splash.
 */
package pl.evtario.mkarta.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.koin.android.ext.android.inject
import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.repo.NfcShareRepository
import pl.evtario.mkarta.ui.login.LoginActivity
import pl.evtario.mkarta.ui.main.MainActivity
import pl.calnovan.alertDialog

class SplashActivity : AppCompatActivity() {
    private val authorizationRepository: AuthorizationRepository by inject()
    private val mkartaApiRepository: MkartaApiRepository by inject()
    private val nfcShareRepository: NfcShareRepository by inject()
    /**
     * Lazy, so the migration is built on first use inside onCreate, when the activity passed as
     * context already exists.
     */
    private val authorizationMigration by lazy {
        AuthorizationMigration(
            this,
            mkartaApiRepository,
            authorizationRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (authorizationMigration.shouldMigrateAuthorization()) {
            authorizationMigration.migrateAuthorization(::runNextActivity)
        } else {
            runNextActivity()
        }
    }

    fun runNextActivity() {
        if (nfcShareRepository.isNfcAvailable() && !nfcShareRepository.showedNfcDialog) {
            // The flag is set before the dialog shows, so the callback's second call to
            // runNextActivity skips this branch and goes on to the authorization check.
            nfcShareRepository.showedNfcDialog = true
            alertDialog(
                null,
                getString(R.string.nfc_question, getString(R.string.app_name)),
                getString(R.string.yes),
                getString(R.string.no),
                callback = { value ->
                    nfcShareRepository.defaultNfcShareValue = value
                    runNextActivity()
                })
        } else if (authorizationRepository.isUserAuthorized()) {
            // Both routes refresh the push token after starting the next screen, and finish drops
            // the splash from the back stack.
            startActivity(Intent(this, MainActivity::class.java))
            mkartaApiRepository.refreshPushToken()
            finish()
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            mkartaApiRepository.refreshPushToken()
            finish()
        }
    }
}

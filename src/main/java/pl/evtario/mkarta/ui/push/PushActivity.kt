/*
 * Shows a push message's title and body, taken from the launching intent's extras under the
 * MessagingService keys, and closes itself when the toolbar's navigation button is tapped.
 */
package pl.evtario.mkarta.ui.push

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import pl.evtario.mkarta.R
import pl.evtario.mkarta.service.MessagingService

class PushActivity : AppCompatActivity(R.layout.activity_push) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        // A missing extra shows as empty text rather than null, so an intent without a title or
        // body still opens.
        findViewById<TextView>(R.id.pushTitle).text = intent.getStringExtra(MessagingService.TITLE_KEY) ?: ""
        findViewById<TextView>(R.id.pushBody).text = intent.getStringExtra(MessagingService.BODY_KEY) ?: ""
    }
}

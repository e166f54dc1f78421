/*
 * Push request body; SYSTEM, VERSION and PHONE default to a fixed string, the Android release, and
 * the device maker plus model.
 */
package pl.evtario.mkarta.api

import android.os.Build
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushRequest(
    val IDENT: String,
    val ACTION: PushAction,
    val CARDUID: String?,
    val SYSTEM: String = "2700",
    val VERSION: String = Build.VERSION.RELEASE,
    val PHONE: String = "${Build.MANUFACTURER} ${Build.MODEL}",
)

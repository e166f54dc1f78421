/*
 * Handles Firebase Cloud Messaging events. A new registration token is stored on the API
 * repository, and each data message becomes a system notification. The message's title and body go
 * into the notification and also into extras on an intent for PushActivity. That intent is wrapped
 * in a pending intent built with PushActivity's parent stack. If the data carries an imageUrl, the
 * image is fetched synchronously with an injected OkHttp client and shown as both large icon and
 * big picture; a failed download is logged, and the notification then appears without an image.
 */
package pl.evtario.mkarta.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import okhttp3.OkHttpClient
import okhttp3.Request

import org.koin.android.ext.android.inject

import pl.evtario.mkarta.R
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.push.PushActivity

import timber.log.Timber

class MessagingService : FirebaseMessagingService() {

    private val mkartaApiRepository by inject<MkartaApiRepository>()

    override fun onNewToken(token: String) {
        Timber.d("onNewToken: $token")
        mkartaApiRepository.firebasePushToken = token
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // The data map is the message's key/value payload, and a missing title or body key yields
        // null for it.
        remoteMessage.data.let {msg ->

            val resultIntent = Intent(this, PushActivity::class.java)
            resultIntent.putExtra(TITLE_KEY, msg["title"])
            resultIntent.putExtra(BODY_KEY, msg["body"])
            // With SINGLE_TOP, a PushActivity already on top receives this intent through
            // onNewIntent instead of a new instance being stacked.
            resultIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

            // Request code 0 with FLAG_UPDATE_CURRENT means each new message overwrites the extras
            // of the previous pending intent, and FLAG_IMMUTABLE stops the receiving side from
            // changing them.
            val resultPendingIntent = TaskStackBuilder.create(this)
                    .addParentStack(PushActivity::class.java)
                    .addNextIntent(resultIntent)
                    .getPendingIntent(0,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


            // The client is resolved from Koin again on each message.
            val okHttpClient: OkHttpClient by inject()

            // execute() blocks, which is allowed because FirebaseMessagingService runs
            // onMessageReceived off the main thread. Any exception, such as a bad URL or an IO
            // error, gives a null bitmap. decodeStream also returns null for data it cannot
            // decode.
            val bitmap = msg["imageUrl"]?.let {
                try {
                    okHttpClient.newCall(Request.Builder().get().url(it).build())
                            .execute()
                            .body
                            ?.byteStream()
                            ?.let { stream ->
                                BitmapFactory.decodeStream(stream)
                            }
                } catch (ex: Exception) {
                    Timber.e(ex, "error loading notification image")
                    null
                }
            }


            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setSmallIcon(R.drawable.ic_stat_notif)
                    .setColor(ContextCompat.getColor(this, R.color.notificationIconColor))
                    .setContentTitle(msg["title"])
                    .setContentText(msg["body"])
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(resultPendingIntent)
                    .setLargeIcon(bitmap)

            bitmap?.let {
                // bigLargeIcon(null) hides the large icon in the expanded view, so the picture
                // does not appear twice.
                notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
            }

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The fixed id 0 means each new push replaces the previous notification rather than
            // adding another one.
            notificationManager.notify(0, notificationBuilder.build())

        }

        Timber.d("onMessageReceived ${remoteMessage}")
    }

    /**
     * These are the extra keys under which the title and body are put on the PushActivity intent.
     */
    companion object {
        const val TITLE_KEY = "TITLE"
        const val BODY_KEY = "BODY"
    }
}

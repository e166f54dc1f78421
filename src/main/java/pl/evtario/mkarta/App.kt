/*
 * Starts the app. At process creation it keeps itself in a static field and starts Koin with the
 * network, repository, system and view-model modules. On Android 8 and later it also creates the
 * default notification channel. The companion's getString reads resources through the stored
 * instance, so it must not be called before onCreate has run.
 */
package pl.evtario.mkarta

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.StringRes
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import pl.evtario.mkarta.di.networkModule
import pl.evtario.mkarta.di.repositoryModule
import pl.evtario.mkarta.di.systemModule
import pl.evtario.mkarta.di.viewModelModule

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set first, so anything later in onCreate can already use App.getString.
        instance = this
        startKoin {
            androidContext(this@App)
            modules(networkModule, repositoryModule, systemModule, viewModelModule)
        }
        // MessagingService posts to this channel, which must exist on Android 8 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
    }

    companion object {
        private lateinit var instance: App

        fun getString(@StringRes resId: Int): String = instance.getString(resId)
    }
}

/*
 * Provides app-wide Android services as Koin singletons, each derived from the Application already
 * registered with Koin.
 */
package pl.evtario.mkarta.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import org.koin.dsl.module
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.calnovan.AndroidResources

val systemModule = module {
    single<Resources> { getResources(get<Application>()) }
    single { AndroidResources(get<Resources>()) }
    single<SharedPreferences> { getCommonSharedPreferences(get<Application>()) }
    // createdAtStart builds the navigator when Koin starts rather than on first injection.
    single(createdAtStart = true) { CustomNavigator(get<Application>()) }
}

fun getCommonSharedPreferences(app: Application): SharedPreferences {
    // MODE_PRIVATE limits the "common" preferences file to this app.
    return app.getSharedPreferences("common", Context.MODE_PRIVATE)
}

fun getResources(appContext: Application): Resources {
    return appContext.resources
}

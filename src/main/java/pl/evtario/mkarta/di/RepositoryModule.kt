/*
 * Registers the three repositories as Koin singletons, so the API and NFC-share repositories share
 * one AuthorizationRepository.
 */
package pl.evtario.mkarta.di

import android.content.Context
import com.squareup.moshi.Moshi
import org.koin.dsl.module
import pl.evtario.mkarta.api.MkartaService
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.repo.NfcShareRepository

val repositoryModule = module {
    single { MkartaApiRepository(get<MkartaService>(), get<AuthorizationRepository>()) }
    single { NfcShareRepository(get<Context>(), get<Moshi>(), get<AuthorizationRepository>()) }
    // Declaring this after its users works because Koin resolves get() on first request.
    single { AuthorizationRepository(get<Context>()) }
}

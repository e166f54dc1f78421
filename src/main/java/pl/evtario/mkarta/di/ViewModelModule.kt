/*
 * Declares the Koin module that builds each screen's view model on request. Every constructor
 * argument except the message id is filled by get(), which Koin resolves by type from its
 * container when the view model is created.
 */
package pl.evtario.mkarta.di

import org.koin.dsl.module
import pl.evtario.mkarta.ui.account.ChangePinViewModel
import pl.evtario.mkarta.ui.account.MyAccountViewModel
import pl.evtario.mkarta.ui.card.CardDetailsViewModel
import pl.evtario.mkarta.ui.discount.DiscountListViewModel
import pl.evtario.mkarta.ui.homepage.HomepageViewModel
import pl.evtario.mkarta.ui.login.LoginViewModel
import pl.evtario.mkarta.ui.login.RegisterViewModel
import pl.evtario.mkarta.ui.login.ResetPasswordViewModel
import pl.evtario.mkarta.ui.main.MainActivityViewModel
import pl.evtario.mkarta.ui.message.ThreadsDetailsViewModel
import pl.evtario.mkarta.ui.message.ThreadsListViewModel
import pl.evtario.mkarta.ui.qr.QrViewModel
import pl.evtario.mkarta.ui.share.ShareCardViewModel
import pl.evtario.mkarta.ui.share.SharedCardListViewModel
import pl.evtario.mkarta.ui.transaction.TransactionsViewModel

/**
 * Each entry is a factory, so every injection makes a new instance rather than sharing one. A
 * missing dependency fails only when that view model is requested.
 */
val viewModelModule = module {
    factory { HomepageViewModel(get(), get(), get()) }
    factory { ThreadsListViewModel(get(), get()) }
    factory { DiscountListViewModel(get(), get()) }
    factory { LoginViewModel(get(), get(), get()) }
    factory { RegisterViewModel(get(), get(), get()) }
    factory { ShareCardViewModel(get(), get()) }
    factory { CardDetailsViewModel(get(), get(), get()) }
    factory { MyAccountViewModel(get(), get(), get(), get()) }
    factory { QrViewModel(get()) }
    factory { TransactionsViewModel(get(), get()) }
    factory { ResetPasswordViewModel(get(), get()) }
    // The caller must supply messageId as an injection parameter, and it may be null.
    factory { (messageId: String?) -> ThreadsDetailsViewModel(messageId, get(), get()) }
    factory { ChangePinViewModel(get(), get()) }
    factory { SharedCardListViewModel(get(), get()) }
    factory { MainActivityViewModel(get(), get(), get()) }
}

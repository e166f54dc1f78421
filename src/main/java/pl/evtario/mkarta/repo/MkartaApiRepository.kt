/*
 * Forwards calls to MkartaService and fills in the current card UID from AuthorizationRepository,
 * so callers never pass it. It also updates local authorization state after login, logout and
 * account deletion. Push-token reports run on a GlobalScope coroutine inside safeExecute, so no
 * caller waits for them. selectedCardData is in-memory UI state that is reset whenever the
 * authorized user changes or is cleared.
 */
package pl.evtario.mkarta.repo

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pl.evtario.mkarta.api.AddMessagesResponse
import pl.evtario.mkarta.api.AgreementsResponse
import pl.evtario.mkarta.api.CardInfoResponse
import pl.evtario.mkarta.api.CategoriesResponse
import pl.evtario.mkarta.api.ChangePasswordRequest
import pl.evtario.mkarta.api.ChangeStatusRequest
import pl.evtario.mkarta.api.DiscountsResponse
import pl.evtario.mkarta.api.GetCitizenResponse
import pl.evtario.mkarta.api.LoginRequest
import pl.evtario.mkarta.api.LoginResponse
import pl.evtario.mkarta.api.LogoutRequest
import pl.evtario.mkarta.api.MessagesResponse
import pl.evtario.mkarta.api.MkartaService
import pl.evtario.mkarta.api.MySharesResponse
import pl.evtario.mkarta.api.PushAction
import pl.evtario.mkarta.api.PushRequest
import pl.evtario.mkarta.api.PutMessageRequest
import pl.evtario.mkarta.api.RegisterRequest
import pl.evtario.mkarta.api.ResetPasswordRequest
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.api.ShareCardAcceptRequest
import pl.evtario.mkarta.api.ShareCardRequest
import pl.evtario.mkarta.api.SharedCardCheckResponse
import pl.evtario.mkarta.api.SimpleResponse
import pl.evtario.mkarta.api.ThreadsResponse
import pl.evtario.mkarta.api.TransactionsResponse
import pl.evtario.mkarta.api.UserUpdateRequest
import pl.evtario.mkarta.ui.homepage.CardScreenItem

import retrofit2.Response

class MkartaApiRepository(
    private val mkartaService: MkartaService,
    private val authorizationRepository: AuthorizationRepository
) {
    /**
     * Setting the token saves it in encrypted preferences, then reports it to the backend at once.
     */
    var firebasePushToken: String
        get() = authorizationRepository.pushToken
        set(value) {
            authorizationRepository.pushToken = value
            sendPushTokenToBackend(value)
        }

    // Registers the token as a logged-in device when a card is authorized, otherwise as an app start
    private fun sendPushTokenToBackend(value: String) {
        // The coroutine is not tied to any screen's lifecycle, so it keeps running after the
        // caller is gone.
        GlobalScope.launch {
            safeExecute {
                // currentCardUUID is read when the coroutine runs, not when it is launched. A
                // non-empty UID sends LOGIN with that UID, and an empty one sends START with null.
                mkartaService.push(
                    PushRequest(
                        value,
                        if (currentCardUUID.isNotEmpty()) PushAction.LOGIN else PushAction.START,
                        if (currentCardUUID.isNotEmpty()) currentCardUUID else null
                    )
                )
            }
        }
    }

    fun refreshPushToken() {
        sendPushTokenToBackend(firebasePushToken)
    }

    /**
     * Cleared on login, logout and account deletion so a new user never sees the previous card.
     */
    var selectedCardData: CardScreenItem? = null
    /**
     * This is re-read on every access, so each call uses whatever UID AuthorizationRepository
     * holds at that moment, which is empty when nobody is authorized.
     */
    val currentCardUUID
        get() = authorizationRepository.cardUID

    suspend fun getCardInfo(): Response<CardInfoResponse> {
        return mkartaService.getCardInfo(currentCardUUID)
    }

    suspend fun getTransactions(
        cardNumber: String,
        count: Int,
        page: Int
    ): Response<TransactionsResponse> {
        return mkartaService.getTransactions(cardNumber, count, page, currentCardUUID)
    }

    suspend fun changeStatus(status: Int): Response<SimpleResponse> {
        return mkartaService.changeStatus(
            ChangeStatusRequest(
                currentCardUUID,
                status
            )
        )
    }

    suspend fun getCitizen(): Response<GetCitizenResponse> {
        return mkartaService.getCitizen(currentCardUUID)
    }

    suspend fun login(login: String, password: String, autoLogin: Boolean): Response<LoginResponse> {
        return mkartaService.login(LoginRequest(login, password)).apply {
            // Only a body with a non-null cardUID authorizes. authorize must run before the
            // autoLogin setter, which rewrites the stored UID from cardUID. For example, logging
            // in with autoLogin false and biometrics off clears the UID that authorize may just
            // have saved.
            body()?.cardUID?.let {
                authorizationRepository.authorize(it)
                authorizationRepository.autoLogin = autoLogin
                selectedCardData = null
                // This comes after authorize, so the report carries the new UID as a LOGIN.
                sendPushTokenToBackend(firebasePushToken)
            }
        }
    }

    suspend fun logout(): Response<SimpleResponse> {
        return mkartaService.logout(
            LogoutRequest(
                currentCardUUID
            )
        ).apply {
            // Retrofit returns a null body for non-2xx responses, so local data is cleared only on
            // a successful response, whatever its contents.
            body()?.let {
                authorizationRepository.clearAuthorizationData()
                selectedCardData = null
            }
        }
    }

    suspend fun deleteUserAccount(): Response<SimpleResponse> {
        // As after a logout, local data is cleared only for a non-null body.
        return mkartaService.deleteUserAccount(currentCardUUID).apply {
            body()?.let {
                authorizationRepository.clearAuthorizationData()
                selectedCardData = null
            }
        }
    }

    suspend fun updateCitizen(userUpdateRequest: UserUpdateRequest): Response<SimpleResponse> {
        // No card UID is added here; the request object carries all its own data, as for register,
        // shareCard and changePassword.
        return mkartaService.updateCitizen(userUpdateRequest)
    }

    suspend fun register(registerRequest: RegisterRequest): Response<SimpleResponse> {
        return mkartaService.register(registerRequest)
    }

    suspend fun getAgreements(): Response<AgreementsResponse> {
        return mkartaService.getAgreements()
    }

    suspend fun shareCard(shareCardRequest: ShareCardRequest): Response<SimpleResponse> {
        return mkartaService.shareCard(shareCardRequest)
    }

    suspend fun shareCardAccept(shareId: String?): Response<SimpleResponse> {
        // A null share id is sent as an empty string.
        return mkartaService.shareCardAccept(
            ShareCardAcceptRequest(
                currentCardUUID,
                shareId ?: ""
            )
        )
    }

    suspend fun myShares(): Response<MySharesResponse> {
        return mkartaService.myShares(currentCardUUID)
    }

    suspend fun deleteSharedCard(shareId: String?): Response<SimpleResponse> {
        // This reuses the same request shape as accepting a share: the current UID plus the share
        // id, with null sent as an empty string.
        return mkartaService.deleteSharedCard(
            ShareCardAcceptRequest(
                currentCardUUID,
                shareId ?: ""
            )
        )
    }

    suspend fun getDiscounts(): Response<DiscountsResponse> {
        return mkartaService.getDiscounts(currentCardUUID)
    }

    suspend fun resetPassword(cardUser: String): Response<SimpleResponse> {
        // Only the given card user is sent, so this works without an authorized UID.
        return mkartaService.resetPassword(
            ResetPasswordRequest(cardUser)
        )
    }

    suspend fun changePassword(changePasswordRequest: ChangePasswordRequest): Response<SimpleResponse> {
        return mkartaService.changePassword(changePasswordRequest)
    }

    suspend fun sharedCardCheck(): Response<SharedCardCheckResponse> {
        return mkartaService.sharedCardCheck(currentCardUUID)
    }

    suspend fun getThreads(): Response<ThreadsResponse> {
        return mkartaService.getThreads(currentCardUUID)
    }

    suspend fun getMessages(messageId: String): Response<MessagesResponse> {
        return mkartaService.getMessages(currentCardUUID, messageId)
    }

    suspend fun addMessage(messageId: String?, text: String): Response<AddMessagesResponse> {
        // A null messageId is passed through unchanged inside the request.
        return mkartaService.addMessage(
            PutMessageRequest(
                currentCardUUID,
                messageId,
                text
            )
        )
    }

    suspend fun getCategories(): Response<CategoriesResponse> {
        // Like getAgreements, this sends no card UID and does not depend on login state.
        return mkartaService.getCategories()
    }
}

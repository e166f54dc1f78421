/*
 * Declares the Retrofit HTTP API for cards, citizens, shares, messages and push registration: each
 * suspend function maps one endpoint path, relative to the base URL, to either a JSON body or
 * query parameters. Every call returns a Response wrapper, so callers inspect the HTTP status and
 * body themselves instead of getting an exception for non-success codes. Most card-related calls
 * identify the card by a CardUID query value.
 */
package pl.evtario.mkarta.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface MkartaService {
    @POST("v1/Card/Login")
    @Headers("Content-Type: application/json")
    suspend fun login(@Body body : LoginRequest) : Response<LoginResponse>

    @POST("v1/Card/Logout")
    @Headers("Content-Type: application/json")
    suspend fun logout(@Body body : LogoutRequest) : Response<SimpleResponse>

    @PUT("v1/Citizen/Register")
    @Headers("Content-Type: application/json")
    suspend fun register(@Body body : RegisterRequest) : Response<SimpleResponse>

    @GET("v1/Card/Info")
    @Headers("Content-Type: application/json")
    suspend fun getCardInfo(@Query("CardUID") cardUID: String) : Response<CardInfoResponse>

    @GET("v1/Card/DiscountsExt")
    @Headers("Content-Type: application/json")
    suspend fun getDiscounts(@Query("CardUID") cardUID: String) : Response<DiscountsResponse>

    /**
     * Takes no card identifier, so the category list is the same for every card.
     */
    @GET("v1/Card/Categorys")
    @Headers("Content-Type: application/json")
    suspend fun getCategories() : Response<CategoriesResponse>

    /**
     * Count and Page select a window of transactions. Order defaults to 1 when the caller omits
     * it, and passing null drops the Order parameter from the URL entirely.
     */
    @GET("v1/Card/Transactions")
    @Headers("Content-Type: application/json")
    suspend fun getTransactions(
        @Query("CardNumber") cardNumber: String, @Query("Count") count: Int,
        @Query("Page") page: Int, @Query("CardUID") cardUID: String,
        @Query("Order") order: Int? = 1
    ) : Response<TransactionsResponse>

    @GET("v1/Citizen/GetExt")
    @Headers("Content-Type: application/json")
    suspend fun getCitizen(@Query("CardUID") cardUID: String) : Response<GetCitizenResponse>

    /**
     * The account is identified only by the CardUID query value, and no body is sent.
     */
    @DELETE("v1/Citizen/Delete")
    @Headers("Content-Type: application/json")
    suspend fun deleteUserAccount(@Query("CardUID") cardUID: String) : Response<SimpleResponse>

    @POST("v1/Citizen/Update")
    @Headers("Content-Type: application/json")
    suspend fun updateCitizen(@Body body : UserUpdateRequest) : Response<SimpleResponse>

    @POST("v1/Card/ChangePassword")
    @Headers("Content-Type: application/json")
    suspend fun changePassword(@Body body : ChangePasswordRequest) : Response<SimpleResponse>

    @POST("v1/Card/ResetPassword")
    @Headers("Content-Type: application/json")
    suspend fun resetPassword(@Body body : ResetPasswordRequest) : Response<SimpleResponse>

    @POST("v1/Card/ChangeStatus")
    @Headers("Content-Type: application/json")
    suspend fun changeStatus(@Body body : ChangeStatusRequest) : Response<SimpleResponse>

    @GET("v1/Card/ShareCheck")
    @Headers("Content-Type: application/json")
    suspend fun sharedCardCheck(@Query("CardUID") cardUID: String) : Response<SharedCardCheckResponse>

    @POST("v1/Card/ShareAccept")
    @Headers("Content-Type: application/json")
    suspend fun shareCardAccept(@Body body : ShareCardAcceptRequest) : Response<SimpleResponse>

    @HTTP(method = "DELETE", path = "v1/Card/ShareDelete", hasBody = true)
    @Headers("Content-Type: application/json")
    suspend fun deleteSharedCard(@Body body : ShareCardAcceptRequest) : Response<SimpleResponse>

    /**
     * Creates a share with PUT and a ShareCardRequest body, which is a different body type from
     * the one used by the accept and delete calls.
     */
    @PUT("v1/Card/Share")
    @Headers("Content-Type: application/json")
    suspend fun shareCard(@Body body : ShareCardRequest) : Response<SimpleResponse>

    /**
     * The response holds a shareList of MyShares records plus an error field.
     */
    @GET("v1/Card/MyShares")
    @Headers("Content-Type: application/json")
    suspend fun myShares(@Query("CardUID") cardUID: String) : Response<MySharesResponse>

    @GET("v1/Message/GetThreads")
    @Headers("Content-Type: application/json")
    suspend fun getThreads(@Query("CardUID") cardUID: String) : Response<ThreadsResponse>

    /**
     * Needs both the card and the thread ID, passed as the CardUID and ID query values.
     */
    @GET("v1/Message/GetMessages")
    @Headers("Content-Type: application/json")
    suspend fun getMessages(@Query("CardUID") cardUID: String,
                            @Query("ID") messageId: String) : Response<MessagesResponse>

    @PUT("v1/Message/Add")
    @Headers("Content-Type: application/json")
    suspend fun addMessage(@Body body : PutMessageRequest) : Response<AddMessagesResponse>

    @POST("v1/Push")
    @Headers("Content-Type: application/json")
    suspend fun push(@Body body : PushRequest) : Response<SimpleResponse>

    @GET("v1/Citizen/Agreements")
    @Headers("Content-Type: application/json")
    suspend fun getAgreements() : Response<AgreementsResponse>
}

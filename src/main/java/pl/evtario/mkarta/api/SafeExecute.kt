/*
 * Turns a suspending Retrofit call into a SafeResponse instead of letting it throw. A non-null
 * body becomes success. An error body with an error field becomes a SafeErrorException. Thrown
 * failures become error results, except cancellation.
 */
package pl.evtario.mkarta.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import pl.evtario.mkarta.App
import pl.evtario.mkarta.R
import retrofit2.Response
import timber.log.Timber
import java.io.IOException
import java.lang.reflect.UndeclaredThrowableException
import java.util.concurrent.CancellationException

suspend fun <T : Any> safeExecute(block: suspend () -> Response<T>): SafeResponse<T> {
    return try {
        val response = block()
        response.body()?.let {
            // The non-local return skips error-body parsing; Retrofit leaves body() null for
            // non-2xx responses, so those fall through.
            return SafeResponse.success(it)
        }

        val error = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(ErrorBaseResponse::class.java).fromJson(response.errorBody()?.string())?.error?.let { e ->
                SafeResponse.error<T>(SafeErrorException(e, Throwable("Exception")))
            }

        if (error != null) {
            error
        } else {
            SafeResponse.error(Throwable("Unknown Error"))
        }
    } catch (e: Throwable) {
        if (e is IOException || e is UndeclaredThrowableException) {
            SafeResponse.error(Throwable(App.getString(R.string.error_network), e))
        } else {
            // Rethrown so coroutine cancellation reaches the caller's scope instead of becoming an
            // ordinary error result.
            if (e is CancellationException){
                throw e
            }
            Timber.e(e,"unknown exception")
            SafeResponse.error(e)
        }
    }
}

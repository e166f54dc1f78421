/*
 * Holds either data or a Throwable; isError checks only error, so success with null data is not an
 * error.
 */
package pl.evtario.mkarta.api

data class SafeResponse<T>(val data: T? = null, val error: Throwable? = null) {

    val isError: Boolean
        get() = error != null

    val errorMessage: String
        get() = error?.message ?: "UNKNOWN ERROR"

    companion object {
        fun <T> success(data: T) = SafeResponse(data, null)
        fun <T> error(error: Throwable) = SafeResponse<T>(null, error)
    }

}

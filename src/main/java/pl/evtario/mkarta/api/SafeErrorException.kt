/*
 * Throwable carrying an optional API Error; message prefers its text, then the cause's.
 */
package pl.evtario.mkarta.api

open class SafeErrorException(
    val apiError: Error?,
    cause: Throwable? = null) : Throwable(cause) {
    override val message: String?
        get() = apiError?.message ?: cause?.message ?: "UNKNOWN ERROR"

}

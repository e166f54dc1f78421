/*
 * Builds an enum adapter that reads unknown names as the given default instead of throwing.
 */
package pl.evtario.mkarta.api.moshi

import com.squareup.moshi.adapters.EnumJsonAdapter

inline fun <reified T : Enum<T>> enumAdapterWithDefault(defaultValue: T): EnumJsonAdapter<T> {
    return EnumJsonAdapter.create(T::class.java).withUnknownFallback(defaultValue)
}

package pl.calnovan

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

fun <T> mutableLiveData(defaultValue: T): MutableLiveData<T> {
    val data = MutableLiveData<T>()
    // setValue must be called on the main thread.
    data.value = defaultValue
    return data
}

/**
 * Runs observer function on changes only if data is not null
 */
fun <T: Any> LiveData<T>.observeNonNull(owner: LifecycleOwner, observer: (T) -> Unit) {
    // Null values can still arrive from Java callers or posted values. They are skipped rather
    // than passed on.
    observe(owner, Observer {
        if (it != null) {
            observer(it)
        }
    })
}

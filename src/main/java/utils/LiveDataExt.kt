package utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * Only narrows the type; it returns the same object.
 */
fun <T> MutableLiveData<T>.asLiveData(): LiveData<T> = this

/** Emits the latest pair once both sources have a value, then on every change of either. */
fun <A, B> LiveData<A>.combineWith(other: LiveData<B>): LiveData<Pair<A, B>> =
    MediatorLiveData<Pair<A, B>>().also { result ->
        val update = {
            val a = value
            val b = other.value
            if (a != null && b != null) result.value = Pair(a, b)
        }
        // Both sources read the latest value of each, not only the value just delivered; a null on
        // either side emits nothing and keeps the last pair.
        result.addSource(this) { update() }
        result.addSource(other) { update() }
    }

/** Drops null values and values the predicate rejects. */
fun <T> LiveData<T>.filterNotNull(predicate: (T) -> Boolean): LiveData<T> =
    MediatorLiveData<T>().also { result ->
        result.addSource(this) { if (it != null && predicate(it)) result.value = it }
    }

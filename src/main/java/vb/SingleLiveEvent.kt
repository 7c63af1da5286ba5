package vb

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** LiveData that delivers each set value once, to one observer; nothing is replayed later. */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // The first observer to find pending set clears it; other observers get nothing for that
        // value, and a late observer gets no replay.
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }
    }

    override fun setValue(value: T?) {
        // Set before super.setValue, so the dispatch inside it already sees the flag.
        pending.set(true)
        super.setValue(value)
    }
}

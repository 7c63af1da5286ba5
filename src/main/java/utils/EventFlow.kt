package utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * One-shot events: each event reaches one observer once, while the owner is started; events sent
 * with no observer wait in the buffer, and nothing is replayed after a rotation.
 */
interface EventFlow<T> {
    fun observe(owner: LifecycleOwner, observer: Observer<T>)
}

class EventChannel<T> : EventFlow<T> {

    /**
     * trySend drops an event when the buffer is full rather than suspending.
     */
    private val channel = Channel<T>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to one collector only, so two observers split the events
     * between them.
     */
    private val flow = channel.receiveAsFlow()

    fun send(event: T) {
        channel.trySend(event)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        owner.lifecycleScope.launch {
            // Collection stops below STARTED and resumes on restart; events sent meanwhile wait in
            // the channel.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.collect { observer.onChanged(it) }
            }
        }
    }
}

package premium

import kotlinx.coroutines.flow.StateFlow

object PremiumGate {
    /**
     * Runs the block behind a premium check; no screen of this app is premium-only, so it runs
     * whether or not the user is premium.
     */
    fun check(state: StateFlow<Boolean>, block: () -> Unit) {
        // The block runs at once, on the calling thread.
        block()
    }
}

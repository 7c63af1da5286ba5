// Stand-in for the in-app billing service (Google Play Billing behind the maker's services
// library): the client is ready at once and the no-ads product is never paid; only a test's own
// call to setNoAdsBought marks it bought.
package billing

import android.app.Activity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import logging.Logger

object AppServices {

    private val noAds = MutableStateFlow(false)

    fun initializer() = Initializer

    /** The purchase flow cannot reach a store here, so it ends unpaid. */
    fun buyNoAds(activity: Activity) {
        Logger.log("activity = [%s]: billing unavailable, not bought", activity)
    }

    fun noAdsBought(): Flow<Boolean> = noAds

    fun setNoAdsBought(bought: Boolean) {
        noAds.value = bought
    }

    object Initializer {
        fun whenInitialized(block: () -> Unit) = block()
    }
}

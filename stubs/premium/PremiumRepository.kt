// Stand-in for the premium (pro) status service of the maker's services library: not premium
// unless a test calls setPremium.
package premium

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object PremiumRepository {

    private val premium = MutableStateFlow(false)

    fun isPremium(): StateFlow<Boolean> = premium

    fun setPremium(isPremium: Boolean) {
        premium.value = isPremium
    }
}

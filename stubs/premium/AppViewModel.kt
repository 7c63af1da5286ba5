// Stand-in for the app-state model of the maker's services library: the premium state and whether
// the services (consent) are still loading.
package premium

import consent.ConsentInfo

object AppViewModel {
    val state = PremiumRepository.isPremium()
    val loadingState = ConsentInfo.isLoadingFlow()
}

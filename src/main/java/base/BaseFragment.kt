package base

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import billing.AppServices
import consent.ConsentInfo
import pl.weldevo.pianos.PianoApplication
import premium.AppViewModel
import premium.PremiumRepository

/**
 * Gives the fragment's view models their services, fills its @Inject fields from PianoApplication,
 * and reaches the billing, consent and premium services.
 */
open class BaseFragment : Fragment() {

    /**
     * These return the shared objects themselves, so every fragment reads and changes the same
     * state.
     */
    val consentInfo get() = ConsentInfo
    val appViewModel get() = AppViewModel

    fun services() = AppServices
    fun getPremiumRepository() = PremiumRepository

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = PianoApplication.viewModelFactory

    override fun onAttach(context: Context) {
        // Filled before super.onAttach, so fields are set before onCreate runs.
        PianoApplication.inject(this)
        super.onAttach(context)
    }
}

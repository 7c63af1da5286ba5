package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import navigator.Navigator
import pl.weldevo.pianos.PianoApplication

/**
 * Gives the activity's view models their services and fills its @Inject fields from
 * PianoApplication; knows whether the activity is in the foreground.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var inForeground = false
    protected lateinit var navigator: Navigator

    abstract fun hideAds()
    abstract fun showAds()
    abstract fun createNavigator(): Navigator

    /** True between onResume and onPause. */
    fun isInForeground() = inForeground

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = PianoApplication.viewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fields are filled before createNavigator and super.onCreate, so both can already use
        // them.
        PianoApplication.inject(this)
        navigator = createNavigator()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        inForeground = true
    }

    override fun onPause() {
        // Cleared before super.onPause, so code run during the pause already sees the activity as
        // not in the foreground.
        inForeground = false
        super.onPause()
    }
}

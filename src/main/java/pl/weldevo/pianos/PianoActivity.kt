/*
 * Hosts the piano screen. It reacts to SettingsViewModel language changes and to MainViewModel
 * events and dialogs. Ad events toggle the ad containers together with gameController's
 * ads-disabled flag. Showing ads also re-runs the native ads manager's consent setup.
 * gameController is read in onCreate, so its @Inject field must be filled before then.
 */
package pl.weldevo.pianos

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import base.BaseActivity
import consent.ConsentInfo
import databinding.PianoActivityBinding
import javax.inject.Inject
import locale.LocaleManager
import logging.Logger as DebugLog
import navigator.Navigator
import pl.weldevo.pianos.dialog.CustomDialog
import pl.weldevo.pianos.game.GameController
import pl.weldevo.pianos.menu.SettingsViewModel
import utils.openAppInStore
import utils.showToast

class PianoActivity : BaseActivity() {

    private lateinit var binding: PianoActivityBinding
    private var dialog: CustomDialog? = null
    private val settingsViewModel by viewModels<SettingsViewModel>()
    private val mainViewModel by viewModels<MainViewModel>()
    @Inject
    lateinit var gameController: GameController

    /**
     * Sets the controller's disabled flag, which later makes ShowAdsEvent a no-op in onCreate's
     * observer.
     */
    override fun hideAds() {
        binding.adsContainer.visibility = View.GONE
        binding.adsBackground.visibility = View.GONE
        gameController.setAdsDisabled(true)
    }

    override fun showAds() {
        binding.adsContainer.visibility = View.VISIBLE
        binding.adsBackground.visibility = View.VISIBLE
        gameController.setAdsDisabled(false)
        // Showing ads again requests personalized ads only when the user agreed to them.
        PianoApplication.nativeAdsManager.onGdprReady(ConsentInfo.personalizedAds == true)
    }

    override fun createNavigator(): Navigator {
        return PianoNavigator(this)
    }


    /**
     * Resets the locale only when the language differs. For example, a current "en" with code "pl"
     * switches, while an unchanged code does nothing on repeated settings emissions.
     */
    private fun changeLanguage(languageCode: String) {
        DebugLog.log("languageCode = [$languageCode]")
        if (resources.configuration.locale.language != languageCode) {
            LocaleManager.resetLocale(this)
            LocaleManager.setLocale(this, applicationContext, languageCode)
        }
    }

    /**
     * The previous dialog is dismissed before being replaced, so at most one is held. When the
     * activity is not in the foreground, the new dialog is stored but not shown here.
     */
    private fun showDialog(dialog: CustomDialog) {
        this.dialog?.dismiss()
        this.dialog = null
        this.dialog = dialog
        if (isInForeground()) {
            this.dialog?.show(supportFragmentManager, null)
        }
    }

    /**
     * Relaunches with the same intent in a cleared task, so the new activity starts with a fresh
     * stack, for example after a locale change.
     */
    private fun restartActivity() {
        val intent = intent
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        finish()
        startActivity(intent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PianoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        settingsViewModel.observeSettings().observe(this, Observer {
            changeLanguage(it.languageCode)
        })

        mainViewModel.eventFlow.observe(this, Observer {
            when (it) {
                is ViewEvent.RestartEvent -> restartActivity()
                // the dialog result is not used here
                is ViewEvent.ShowGameDialogEvent -> gameController.gameDialogs().show { }
                is ViewEvent.ShowMessageEvent -> {
                    showToast(getString(it.messageResId))
                }
                ViewEvent.RateAppEvent -> openAppInStore("com.example.piano")
                ViewEvent.HideAdsEvent -> {
                    hideAds()
                }
                ViewEvent.ShowAdsEvent -> {
                    // After hideAds has set the disabled flag, a show event leaves the ads hidden.
                    if (!gameController.areAdsDisabled())
                        showAds()
                }
                // No game screen exists to open.
                ViewEvent.ShowGameEvent -> {}
            }
        })

        mainViewModel.dialogLiveData.observe(this, Observer {
            showDialog(it)
        })
        // Passes the controller's rewarded-ad state so the view model starts from it.
        mainViewModel.initRewardedAd(gameController.rewardedAdLoaded())
    }

}

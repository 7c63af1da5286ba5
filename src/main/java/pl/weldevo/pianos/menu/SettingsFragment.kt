/*
 * Shows and edits the stored settings: the number of keyboard keys, subtitles on or off, and
 * English or Polish. It also offers about, back, share, developer-page and consent actions.
 * onCreateView inflates the binding, and onViewCreated wires the fixed button actions before it
 * starts observing. Each settings emission redraws the highlights and replaces the settings
 * listeners, so every later edit starts from that snapshot. The view model copies the snapshot and
 * writes it back, and the binding is cleared in onDestroyView.
 */
package pl.weldevo.pianos.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asLiveData
import base.BaseFragment
import consent.ConsentDialog
import databinding.FragmentSettingsBinding
import navigation.navigate as navigateTo
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.MainViewModel
import pl.weldevo.pianos.room.settings.SettingsData
import utils.LinkUtils

class SettingsFragment : BaseFragment() {
    private var binding: FragmentSettingsBinding? = null
    /**
     * checkNotNull throws IllegalStateException if this is read before onCreateView or after
     * onDestroyView, so use it only while the view exists.
     */
    private val viewBinding get() = checkNotNull(binding)
    /**
     * Both view models are scoped to the activity, so other fragments in the same activity share
     * these instances.
     */
    private val settingsViewModel by activityViewModels<SettingsViewModel>()
    private val mainViewModel by activityViewModels<MainViewModel>()

    private fun observeData() {
        // viewLifecycleOwner stops delivery when the view is destroyed. Rebinding on each emission
        // keeps the click lambdas holding the newest SettingsData instead of a stale one.
        settingsViewModel.observeSettings().observe(viewLifecycleOwner) { settingsData ->
            viewBinding.keysCountTextView.text = settingsData.keyboardSettings.keysCount.toString()
            bindIsKeyboardEnabled(settingsData)
            bindIsLanguageEnabled(settingsData)
            bindClickFlashLabelsState(settingsData)

        }
        // While consent info is loading, the two buttons become INVISIBLE rather than GONE, so
        // they keep their layout space and the screen does not shift.
        consentInfo.isLoadingFlow().asLiveData().observe(viewLifecycleOwner) { isLoading ->
            viewBinding.consentButton.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
            viewBinding.developerButton.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * The active choice gets the highlighted frame and the inactive one gets the plain frame.
     */
    private fun setActiveBackground(view: AppCompatTextView, isActive: Boolean) {
        val backgroundRes =
            if (isActive) R.drawable.active_btn_frame else R.drawable.bg_item_frame
        view.setBackgroundResource(backgroundRes)
    }

    /**
     * Wires the plus and minus buttons from the current snapshot. For example, at 24 keys, plus
     * asks for 25, which setKeysCount rejects, so nothing changes.
     */
    private fun bindClickFlashLabelsState(settingsData: SettingsData) {
        viewBinding.increaseKeysButton.setOnClickListener {
            val newKeysCount = settingsData.keyboardSettings.keysCount + 1
            settingsViewModel.setKeysCount(settingsData, newKeysCount)
        }
        viewBinding.decreaseKeysButton.setOnClickListener {
            val newKeysCount = settingsData.keyboardSettings.keysCount - 1
            settingsViewModel.setKeysCount(settingsData, newKeysCount)
        }
    }

    private fun bindIsLanguageEnabled(settingsData: SettingsData) {
        with(viewBinding) {
            setActiveBackground(englishTextView, settingsData.languageCode == "en")
            setActiveBackground(polishTextView, settingsData.languageCode == "pl")
            // A listener is attached only to the inactive language and the current one's is
            // removed, so tapping the current one has no effect.
            if (settingsData.languageCode != "en") {
                englishTextView.setOnClickListener {
                    settingsViewModel.setLanguageCode(settingsData, "en")
                    mainViewModel.emitAudioError()
                }
            } else englishTextView.setOnClickListener(null)
            if(settingsData.languageCode != "pl") {
                polishTextView.setOnClickListener {
                    settingsViewModel.setLanguageCode(settingsData, "pl")
                    mainViewModel.emitAudioError()
                }
            } else polishTextView.setOnClickListener(null)
        }
    }

    /**
     * Both buttons stay clickable, so tapping the already active one writes the same value again.
     */
    private fun bindIsKeyboardEnabled(settingsData: SettingsData) {
        val isEnabled = settingsData.keyboardSettings.subtitlesState.enabled
        setActiveBackground(viewBinding.enabledKey, isEnabled)
        viewBinding.enabledKey.setOnClickListener {
            settingsViewModel.setSubtitlesState(settingsData, true)
        }
        setActiveBackground(viewBinding.disabledKey, !isEnabled)
        viewBinding.disabledKey.setOnClickListener {
            settingsViewModel.setSubtitlesState(settingsData, false)
        }
    }


    private fun bindClickListeners() {
        viewBinding.aboutButton.setOnClickListener {
            navigateTo(R.id.action_settingsFragment_to_aboutFragment)
        }
        viewBinding.backButton.setOnClickListener {
            // Back navigation is handed to the activity's own back handling.
            requireActivity().onBackPressed()
        }
        viewBinding.shareButton.setOnClickListener {
            LinkUtils.shareApp(
                requireActivity(),
                requireActivity().packageName
            )
        }
        viewBinding.developerButton.setOnClickListener {
            val url = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"
            LinkUtils.openUrl(requireActivity(), url)
        }
        viewBinding.consentButton.setOnClickListener {
            // consentInfo is the same object whose loading flow hides this button in observeData.
            ConsentDialog.show(consentInfo, requireActivity())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        observeData()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, for example on the back stack, so the reference is
        // dropped to stop holding the old view hierarchy.
        binding = null
    }
}

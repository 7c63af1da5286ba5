/*
 * Shows the about menu, whose buttons go to settings, go back, share the app, open this app's
 * store page and open external web pages. It watches the premium flow from the repository for as
 * long as the view exists and hides the share and more-apps buttons for premium users. The binding
 * exists only between onCreateView and onDestroyView.
 */
package pl.weldevo.pianos.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.asLiveData
import base.BaseFragment as BaseMenuFragment
import databinding.AboutBinding
import utils.LinkUtils as IntentHelper
import pl.weldevo.pianolessons.R
import navigation.navigate
import share.ShareHelper

class AboutFragment : BaseMenuFragment() {

    private var _binding: AboutBinding? = null
    private val binding get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.settingsButton.setOnClickListener {
            navigate(R.id.action_aboutFragment_to_settingsFragment)
        }

        // Converting the flow to LiveData and observing with viewLifecycleOwner ends delivery when
        // the view is destroyed.
        getPremiumRepository().isPremium().asLiveData().observe(viewLifecycleOwner) { isPro ->
            setViewsHidden(isPro)
        }

        binding.shareButton.setOnClickListener {
            ShareHelper.share(getPremiumRepository(), requireActivity(), null)
        }
        binding.backButton.setOnClickListener {
            // Hands off to the activity's normal back handling.
            requireActivity().onBackPressed()
        }

        binding.rateButton.setOnClickListener {
            // Uses the running app's own package name, so the rating page matches the installed
            // app id.
            IntentHelper.openStorePage(requireActivity(), requireActivity().packageName)
        }

        binding.moreAppsButton.setOnClickListener {
            IntentHelper.openUrl(
                requireActivity(),
                "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"
            )
        }

        binding.facebookButton.setOnClickListener {
            IntentHelper.openUrl(
                requireActivity(),
                "https://www.facebook.com/examplestudio/"
            )
        }

        binding.youtubeButton.setOnClickListener {
            IntentHelper.openUrl(
                requireActivity(),
                "https://www.youtube.com/channel/CHANNEL_ID"
            )
        }

        binding.websiteButton.setOnClickListener {
            IntentHelper.openUrl(
                requireActivity(),
                "https://studio.example/"
            )
        }
    }

    private fun setViewsHidden(isHidden: Boolean) {
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift when
        // premium changes.
        val visibility = if (isHidden) View.INVISIBLE else View.VISIBLE
        binding.shareButton.visibility = visibility
        binding.moreAppsButton.visibility = visibility
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here; the fragment manager attaches the returned root.
        _binding = AboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view is not held while the fragment itself lives on.
        _binding = null
    }
}

/*
 * Renders the piano screen from a MainViewModel and sends button presses back to it. onCreateView
 * inflates the binding, onViewCreated attaches click listeners and then LiveData observers,
 * onViewStateRestored asks the view model to start lessons if idle, and onDestroyView drops the
 * binding. Every observer is tied to viewLifecycleOwner. The song, progress, recording-timer and
 * score observers all write progressText, so whichever emits last decides what it shows.
 */
package pl.weldevo.pianos.piano

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import base.BaseFragment
import databinding.FragmentPianoBinding
import logging.Logger
import navigation.navigate
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.MainViewModel
import pl.weldevo.pianos.player.PlayState
import pl.weldevo.pianos.playlist.ISongData
import pl.weldevo.pianos.repository.CloudSongData
import premium.PremiumGate
import share.ShareHelper
import java.util.Locale
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class PianoFragment : BaseFragment() {

    private var binding: FragmentPianoBinding? = null

    /**
     * Scoped to the activity rather than the fragment, so this instance is shared with anything
     * else that asks for it at activity scope.
     */
    private val viewModel: MainViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )

    /**
     * Splits whole seconds into zero-padded minutes and seconds, e.g. 125 gives 2 minutes and 5
     * seconds, so "02:05". The padding is a minimum width, so 6000 seconds prints "100:00".
     * Locale.US keeps the digits ASCII.
     */
    private fun formatTime(seconds: Int): String {
        val minutes = TimeUnit.SECONDS.toMinutes(seconds.toLong())
        val remainingSeconds = seconds - TimeUnit.MINUTES.toSeconds(minutes)
        return String.format(Locale.US, "%02d:%02d", minutes, remainingSeconds)
    }

    private fun observeViewModel() {
        viewModel.selectedSongInfo.observe(viewLifecycleOwner) {
            showSong(it.first, it.second)
        }
        viewModel.progressLiveData.observe(viewLifecycleOwner) {
            // Integer division truncates, so 1999 ms shows as "00:01 /", with durationText
            // following the slash.
            binding!!.progressText.text = "${formatTime(it / 1000)} /"
        }
        viewModel.timeMillisLiveData.observe(viewLifecycleOwner) {
            binding!!.titleText.text = resources.getString(R.string.recording_piano_status)
            // Elapsed recording time replaces the progress, and durationText is blanked so no song
            // length follows it.
            binding!!.progressText.text = formatTime((it / 1000).toInt())
            binding!!.durationText.text = ""
            // Alternate the record icon every second
            if ((it / 1000) % 2 == 1L) {
                binding!!.recordButton.setImageResource(R.drawable.ic_record_48)
            } else {
                binding!!.recordButton.setImageResource(R.drawable.ic_recording_48)
            }
        }

        // PianoState is a data class, so distinctUntilChanged compares it field by field and skips
        // re-rendering when an equal state is emitted again.
        viewModel.pianoStateLiveData.distinctUntilChanged().observe(viewLifecycleOwner) { pianoState ->
            Logger.log("%s", pianoState)
            // Each state change resets the record icon, overriding whatever frame the recording
            // timer last set.
            binding!!.recordButton.setImageResource(R.drawable.ic_recording_48)
            binding!!.playButton.setImageResource(
                if (pianoState.playState == PlayState.PLAYING) {
                    R.drawable.ic_pause_40
                } else {
                    R.drawable.ic_play_40
                }
            )
            val isLessons = pianoState.pianoMode == PianoMode.LESSONS
            binding!!.lessonsSwitch.isChecked = isLessons
            // INVISIBLE rather than GONE keeps both views' layout space, so the row does not shift
            // when the mode flips.
            binding!!.scoreTotalText.visibility = if (isLessons) View.VISIBLE else View.INVISIBLE
            binding!!.durationText.visibility = if (isLessons) View.INVISIBLE else View.VISIBLE
        }
        viewModel.gameScoreLiveData.observe(viewLifecycleOwner) { score ->
            binding!!.progressText.text = "Score: ${score.userGoodClicks}/"
            binding!!.scoreTotalText.text = score.midiSongNotesLength.toString()
        }
    }

    private fun showSong(data: ISongData?, subtitle: String) {
        binding!!.titleText.text = data!!.getTitle(subtitle)
        binding!!.durationText.text = " ${formatTime(data.lengthSeconds)}"
        binding!!.progressText.text = "${formatTime(0)} /"

        if (data is CloudSongData) {
            binding!!.likeButton.visibility = View.VISIBLE
            binding!!.likesCountText.visibility = View.VISIBLE
            binding!!.addToSongbookButton.visibility = View.VISIBLE
            binding!!.likesCountText.text = data.likesCountString
            binding!!.likeButton.setImageResource(
                if (data.isLiked) R.drawable.ic_liked_32 else R.drawable.ic_like_32
            )
            binding!!.addToSongbookButton.setImageResource(
                if (data.isAdded) R.drawable.ic_added_to_songbook_32 else R.drawable.ic_add_to_songbook_32
            )
            // Listeners are reassigned on every call, so these buttons act on the CloudSongData
            // shown most recently.
            binding!!.addToSongbookButton.setOnClickListener {
                viewModel.onSongFromCloud(data)
            }
            binding!!.likeButton.setOnClickListener {
                viewModel.likeCloudSong(data)
            }
        } else {
            binding!!.likeButton.visibility = View.INVISIBLE
            binding!!.likesCountText.visibility = View.INVISIBLE
            binding!!.addToSongbookButton.visibility = View.INVISIBLE
        }
    }

    private fun setupClickListeners() {
        binding!!.loadingButton.setOnClickListener {
            viewModel.setLoading()
        }
        binding!!.lessonsSwitch.setOnClickListener {
            viewModel.onStopClicked()
        }
        binding!!.settingsButton.setOnClickListener {
            // Navigation happens only when togglePlayback returns true, and then only through
            // PremiumGate.check with the app view model's state.
            if (viewModel.togglePlayback()) {
                PremiumGate.check(appViewModel.state) {
                    navigate(R.id.action_pianoFragment_to_settingsFragment)
                }
            }
        }
        binding!!.playlistsButton.setOnClickListener {
            if (viewModel.togglePlayback()) {
                PremiumGate.check(appViewModel.state) {
                    navigate(R.id.action_pianoFragment_to_playlistsFragment)
                }
            }
        }
        binding!!.recordButton.setOnClickListener {
            viewModel.onRecordPressed()
        }
        binding!!.playButton.setOnClickListener {
            viewModel.onPlayPressed()
        }
        binding!!.stopButton.setOnClickListener {
            viewModel.setPianoModeIfNotLessons()
        }

        // Converted to LiveData so it follows the view lifecycle; the share button is hidden while
        // loading is true.
        appViewModel.loadingState.asLiveData().observe(viewLifecycleOwner) { loading ->
            binding!!.shareButton.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        }
        binding!!.shareButton.setOnClickListener {
            ShareHelper.share(appViewModel, requireActivity())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        observeViewModel()
    }


    /**
     * This runs after onViewCreated, so the observers are already attached when the view model
     * changes state here.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        viewModel.startLessonsIfIdle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentPianoBinding.inflate(inflater, container, false)

        return binding!!.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views held by the binding while the fragment itself may live on; binding!!
        // after this would throw.
        binding = null
    }
}

/*
 * Hosts the keyboard view and connects it to two view models shared with the activity. Key presses
 * go to KeyboardViewModel. Settings, position, note on and off, reset and piano mode changes come
 * back from LiveData into the view. The observers follow the view lifecycle, so they stop when the
 * view is destroyed.
 */
package pl.weldevo.pianos.keyboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.map
import base.BaseFragment
import databinding.FragmentKeyboardBinding
import pl.weldevo.pianos.MainViewModel

class KeyboardFragment : BaseFragment() {

  private var binding: FragmentKeyboardBinding? = null

  private val keyboardViewModel: KeyboardViewModel by activityViewModels()

  private val mainViewModel: MainViewModel by activityViewModels()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The binding is non-null here because onCreateView runs first and onDestroyView clears it
    // later.
    val keyboardView = binding!!.keyboardView
    keyboardViewModel.getKeyboardSettings().observe(viewLifecycleOwner) {
      keyboardView.applyKeyboardSettings(it)
    }
    // The view reports key events through this callback, which hands them straight to playKeyNote.
    keyboardView.keyNoteEvents = keyboardViewModel::playKeyNote
    keyboardViewModel.getKeyboardPosition().observe(viewLifecycleOwner) {
      keyboardView.setKeyboardPosition(it)
    }
    keyboardViewModel.getNoteOffEvents().observe(viewLifecycleOwner) {
      keyboardView.releaseMidiNote(it)
    }
    keyboardViewModel.getResetEvents().observe(viewLifecycleOwner) {
      keyboardView.releaseKeys()
    }
    val pianoModeData = mainViewModel.pianoStateLiveData.map { it.pianoMode }
    pianoModeData.observe(viewLifecycleOwner) {
      keyboardView.setPianoMode(it)
    }
    keyboardViewModel.getNoteOnEvents().observe(viewLifecycleOwner) {
      keyboardView.highlightMidiNote(it)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    binding = FragmentKeyboardBinding.inflate(inflater, container, false)
    return binding?.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropping the binding lets the view hierarchy be released while the fragment itself lives on.
    binding = null
  }

}

/*
 * Connects the MIDI player and stored settings to the keyboard view through LiveData. It listens
 * to MidiPlayer from construction until onCleared and republishes note-on, note-off and reset
 * events. Before publishing a note, it moves the keyboard position so that the note stays in view.
 * The position is kept in key units and clamped between 0 and 52 minus the visible-key count,
 * which requires the settings LiveData to hold a value; until it does, position updates are
 * dropped. Keys played on the view come back through playKeyNote.
 */
package pl.weldevo.pianos.keyboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import dc.KeyboardPosition
import dc.KeyboardSettings
import logging.Logger
import midi.MidiEventListener
import midi.MidiPlayer
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import pl.weldevo.pianos.player.SoundsManager
import pl.weldevo.pianos.room.midi.MidiNote
import pl.weldevo.pianos.room.settings.SettingsDao
import vb.SingleLiveEvent

class KeyboardViewModel @Inject constructor(
    private val soundsManager: SoundsManager,
    private val midiPlayer: MidiPlayer,
    settingsDao: SettingsDao
) : ViewModel(), MidiEventListener {


    private val keyboardSettingsData: LiveData<KeyboardSettings> =
        settingsDao.getSettings().map(KeyboardSettingsMapper()::apply)
    /**
     * Starts 15 key widths from the left edge.
     */
    private val keyboardPositionData = MutableLiveData(KeyboardPosition(15f))
    private val noteOnEvents = MutableLiveData<MidiNote>()
    private val noteOffEvents = MutableLiveData<MidiNote>()
    private val resetEvents = SingleLiveEvent<Unit>()

    init {
        midiPlayer.addListener(this)
    }

    override fun onCleared() {
        midiPlayer.removeListener(this)
        super.onCleared()
    }

    fun getKeyboardSettings(): LiveData<KeyboardSettings> = keyboardSettingsData
    fun getKeyboardPosition(): LiveData<KeyboardPosition> = keyboardPositionData

    private fun roundPosition(position: Float) = position.roundToInt().toFloat()

    private fun updatePosition(x: Float) {
        Logger.log("newX = [$x]")
        // Clamps to the range 0 to 52 - visibleKeys. With 20 visible keys, x 40 becomes 32 and x
        // -3 becomes 0.
        val newX = max(0f, x)
        val keyboardSettings = keyboardSettingsData.value ?: return
        val limitedX = min(newX, 52 - keyboardSettings.visibleKeys.toFloat())
        keyboardPositionData.value = KeyboardPosition(limitedX)
    }

    private fun adjustPositionForNote(midiNote: MidiNote) {
        // Uses integer arithmetic: note 60 gives (39 * 52) / 88 = 23.
        val noteX = (midiNote.noteNumber - 21) * 52 / 88
        val position = getKeyboardPosition().value?.value ?: return
        val keyboardSettings = keyboardSettingsData.value ?: return
        val keys = keyboardSettings.visibleKeys

        // Moves only when the note is out of view, then places it near 15% or 85% of the visible
        // range. With 20 keys, note X 23 at position 30 moves to 23 - 3 = 20, and at position 0 it
        // moves to 23 - 17 = 6.
        if (noteX < position) {
            updatePosition(roundPosition(noteX - keys * 0.15f))
        } else if (noteX > position + keys - 1) {
            updatePosition(roundPosition(noteX - keys * 0.85f))
        }
    }

    private fun computeRangePosition(maxMidiNo: Int, minMidiNo: Int): Float {
        Logger.log("maxMidiNo = [$maxMidiNo], minMidiNo = [$minMidiNo]")
        // Centres on the middle of the range. Min 48 and max 72 give (60 - 21) * 52 / 88 ≈ 23.05,
        // and with 20 visible keys 13.05 rounds to 13.
        val noteX = ((maxMidiNo + minMidiNo) / 2f - 21) * 52 / 88
        val keyboardSettings = keyboardSettingsData.value ?: return 0f
        return roundPosition(noteX - keyboardSettings.visibleKeys / 2f)
    }

    override fun onReset() {
        resetEvents.value = Unit
    }

    override fun onNoteOn(midiNote: MidiNote) {
        Logger.log("midiNote = [$midiNote]")
        adjustPositionForNote(midiNote)
        // The position is updated before the note event is published.
        noteOnEvents.value = midiNote
    }

    override fun onRangeChanged(minMidiNo: Int, maxMidiNo: Int) {
        Logger.log("minMidiNo = [$minMidiNo], maxMidiNo = [$maxMidiNo]")
        updatePosition(computeRangePosition(maxMidiNo, minMidiNo))
    }

    override fun onNoteOff(midiNote: MidiNote) {
        Logger.log("midiNote = [$midiNote]")
        adjustPositionForNote(midiNote)
        noteOffEvents.value = midiNote
    }

    fun getNoteOffEvents(): LiveData<MidiNote> = noteOffEvents
    fun getNoteOnEvents(): LiveData<MidiNote> = noteOnEvents
    fun getResetEvents() = resetEvents

    fun playKeyNote(keyNoteData: KeyNoteData) {
        Logger.log("keyNoteData = [$keyNoteData]")
        // Only keys touched by the user play a sound here, but every key note still goes to
        // midiPlayer.playNote.
        if (keyNoteData.isFromUser) {
            soundsManager.playMidiSound(keyNoteData.midiId)
        }
        midiPlayer.playNote(keyNoteData)
    }

    /**
     * Moves relative to the current position with the same clamping as updatePosition, without
     * rounding.
     */
    fun shiftPosition(by: Float) {
        val position = getKeyboardPosition().value ?: return
        updatePosition(position.value + by)
    }

}

/*
 * Unit tests for the rules beneath the newer piano screens. They parse a hand-built MIDI file and
 * pair its events into notes, turn wrong clicks into stars, and play samples only once they are
 * loaded. They also cover keyboard clamping and following notes, stepping a lesson only on the
 * right user key, and the mode and play-state changes MainViewModel makes for each button. Most
 * objects are built directly, but mainViewModelStateMachine uses the shared PianoApplication
 * player, recorder and view-model factory and waits for its initial loading.
 */
package pl.weldevo.pianos

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import dc.KeyboardSettings
import midi.MidiEventListener
import midi.MidiPlayer
import midifile.MidiFile
import midifile.MidiFileException
import midifile.MidiNoteUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.weldevo.pianos.game.GameSongScore
import pl.weldevo.pianos.keyboard.KeyNoteData
import pl.weldevo.pianos.keyboard.KeyboardViewModel
import pl.weldevo.pianos.piano.PianoMode
import pl.weldevo.pianos.piano.PianoMode.*
import pl.weldevo.pianos.player.PlayState.*
import pl.weldevo.pianos.player.AudioOutput
import pl.weldevo.pianos.player.SoundsManager
import pl.weldevo.pianos.room.midi.MidiNote
import pl.weldevo.pianos.room.settings.SettingsDao
import pl.weldevo.pianos.room.settings.SettingsData

@RunWith(RobolectricTestRunner::class)
class PianoRulesTest {
    /**
     * Runs every task already queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Each int is truncated to a byte, so values up to 0xFF can be written as plain ints.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    /**
     * A chunk is the 4-byte ASCII name, a 4-byte length with only its low byte set, then the body,
     * so bodies must stay under 256 bytes.
     */
    private fun chunk(name: String, vararg b: Int) = name.toByteArray() + bytes(0, 0, 0, b.size) + bytes(*b)

    /** Format 1, 480 ticks per quarter; track 1: tempo 60 bpm; track 2: C4 0..480 (note-on velocity 0,
     * running status), E4 480..960 (note-off). */
    private val midi = MidiFile(
        chunk("MThd", 0, 1, 0, 2, 0x01, 0xE0) +
            chunk("MTrk", 0, 0xFF, 0x51, 3, 0x0F, 0x42, 0x40, 0, 0xFF, 0x2F, 0) +
            chunk("MTrk", 0, 0x90, 60, 100, 0x83, 0x60, 60, 0, 0, 64, 90, 0x83, 0x60, 0x80, 64, 0, 0, 0xFF, 0x2F, 0), "t"
    )
    /**
     * Builds a user key press for a MIDI note, and `good` marks it as the key the lesson expects.
     */
    private fun key(midi: Int, good: Boolean = false) = KeyNoteData(0, "", midi, true).apply { isFromUser = true; isGoodLessonsKey = good }

    @Test
    fun midiFileReading() {
        assertEquals(2, midi.tracks().size)
        // 480 ticks per quarter at 60 bpm is 480 ticks per 1000 ms, which is 0.48.
        assertEquals(0.48, midi.ticksPerMs(), 1e-9)
        assertEquals(960L, midi.lengthTicks())
        assertEquals(listOf(0 to 60, 480 to 64), MidiPlayer.getMidiNotes(midi).toList().blockingGet().map { it.startTime to it.noteNumber })
        // Three bytes with no header chunk are rejected with MidiFileException.
        assertThrows(MidiFileException::class.java) { MidiFile(bytes(1, 2, 3), "bad") }
    }

    @Test
    fun notePairing() {
        // A note-on with velocity 0 and an explicit note-off both close their notes, and each note
        // gets a duration of 480 ticks.
        assertEquals(listOf(MidiNote(0, 0, 0, 60, 480), MidiNote(1, 480, 0, 64, 480)), MidiNoteUtils.process(midi.events.map { it.getNote() }))
    }

    @Test
    fun starsAreThreeMinusWrongClicks() {
        val score = GameSongScore(listOf(MidiNote()))
        // One of the three clicks is wrong, so the score is 3 - 1 = 2 stars. After four more wrong
        // clicks the count is 5, and stars stop at 0. onStartPlaying resets the counts back to 3
        // stars.
        listOf(true, false, true).forEach { score.onNextKeyNoteData(key(60, it)) }
        score.calculateScore()
        assertEquals(2, score.starsScore)
        repeat(4) { score.onNextKeyNoteData(key(60)) }
        score.calculateScore()
        assertEquals(0, score.starsScore)
        score.onStartPlaying()
        score.calculateScore()
        assertEquals(3, score.starsScore)
    }

    @Test
    fun samplerPlaysLoadedKeysOnly() {
        val sounds = SoundsManager()
        sounds.onDestroy()
        // Before init and load, nothing plays. initIfNeeded alone does not make the manager ready;
        // loadSounds does.
        assertFalse(sounds.playMidiSound(60))
        sounds.initIfNeeded(RuntimeEnvironment.getApplication())
        assertFalse(sounds.isReady)
        sounds.loadSounds()
        assertTrue(sounds.isReady)
        val frames = AudioOutput.framesWritten
        assertTrue(sounds.playMidiSound(60))
        // A played key writes frames to the audio output, while note 20, below the keyboard, is
        // refused.
        assertTrue(AudioOutput.framesWritten > frames)
        assertFalse(sounds.playMidiSound(20))
    }

    @Test
    fun keyboardPositionClampsAndFollowsNotes() {
        val settings = MutableLiveData(SettingsData(keyboardSettings = KeyboardSettings(13)))
        val vm = KeyboardViewModel(SoundsManager(), MidiPlayer(SoundsManager()), object : SettingsDao {
            override fun getSettings() = settings
            override fun observe() = TODO()
            override fun updateSettings(settings: SettingsData) {}
            override fun insert(settings: SettingsData) {}
        })
        // Attaches an observer so the keyboard settings LiveData becomes active for the view
        // model.
        vm.getKeyboardSettings().observeForever {}
        fun pos() = vm.getKeyboardPosition().value!!.value
        // Shifts are clamped: -100 stops at 0 and +100 stops at 39.
        vm.shiftPosition(-100f)
        assertEquals(0f, pos())
        vm.shiftPosition(100f)
        assertEquals(39f, pos())
        // A new range moves the start to 17. Note 60 is already in view, so it keeps 17. Note 100
        // moves the start to 35, and the note-off for 21 moves it to 0.
        vm.onRangeChanged(48, 72)
        assertEquals(17f, pos())
        vm.onNoteOn(MidiNote(noteNumber = 60))
        assertEquals(17f, pos())
        vm.onNoteOn(MidiNote(noteNumber = 100))
        assertEquals(35f, pos())
        vm.onNoteOff(MidiNote(noteNumber = 21))
        assertEquals(0f, pos())
    }

    @Test
    fun lessonsAdvanceOnlyOnRightUserKey() {
        val player = MidiPlayer(SoundsManager())
        val shown = ArrayList<String>()
        player.addListener(object : MidiEventListener {
            override fun onReset() {}
            override fun onNoteOn(midiNote: MidiNote) { shown += "on${midiNote.noteNumber}" }
            override fun onRangeChanged(minMidiNo: Int, maxMidiNo: Int) {}
            override fun onNoteOff(midiNote: MidiNote) { shown += "off${midiNote.noteNumber}" }
        })
        val score = GameSongScore(listOf(MidiNote(), MidiNote()))
        // The notes are given out of order, but the lesson shows note 60, which starts at 0,
        // first.
        player.setNotes(listOf(MidiNote(noteNumber = 62, startTime = 500), MidiNote(noteNumber = 60)), 1.0, score)
        player.startLessons()
        // A wrong key, a key release and a key not played by the user all leave the lesson on note
        // 60.
        player.playNote(key(62))
        player.playNote(key(60).apply { isUpAction = true })
        player.playNote(key(60).apply { isFromUser = false })
        assertFalse(player.isLessonsActive())
        assertEquals(listOf("on60"), shown)
        player.playNote(key(60))
        // The right key ends note 60, shows 62 and marks the lesson active. The last right key
        // ends the lesson.
        assertTrue(player.isLessonsActive())
        assertEquals(listOf("on60", "off60", "on62"), shown)
        player.playNote(key(62))
        assertFalse(player.isLessonsActive())
        // Only the wrong user press counts as a miss, so there is 1 wrong, 2 good and 3 - 1 = 2
        // stars.
        assertEquals(1 to 2, score.userWrongClicks to score.userGoodClicks)
        assertEquals(2, score.starsScore)
    }

    @Test
    fun mainViewModelStateMachine() {
        val vm = PianoApplication.viewModelFactory.create(MainViewModel::class.java)
        val player = PianoApplication.midiPlayer
        // Polls for up to 500 rounds of about 10 ms until the playlist is set and loading has
        // succeeded.
        repeat(500) { if (vm.playlistFilesLiveData.value == null || vm.loadState.value?.isSuccessful != true) { idle(); Thread.sleep(10) } }
        player.setNotes(listOf(MidiNote(noteNumber = 60), MidiNote(startTime = 9000, noteNumber = 62)))
        // Runs one view-model action, drains the looper, then checks the mode, play state and
        // recorder state.
        fun check(mode: PianoMode, play: Any, recording: Boolean = false, action: MainViewModel.() -> Unit) {
            vm.action()
            idle()
            val state = vm.pianoStateLiveData.value!!
            assertEquals(mode to play, state.pianoMode to state.playState)
            assertEquals(recording, PianoApplication.recorder.isRecording())
        }
        check(PLAY, PLAYING) { onPlayPressed() }
        check(PLAY, PAUSED) { onPlayPressed() }
        check(PLAY, PLAYING) { onPlayPressed() }
        // Leaving for PLAY mode stops a track that was playing.
        check(PLAY, STOPPED) { setPianoModeIfNotLessons() }
        check(RECORD, RECORDING, true) { onRecordPressed() }
        check(PLAY, STOPPED) { onRecordPressed() }
        check(RECORD, RECORDING, true) { onRecordPressed() }
        // Play pressed while recording stops the recording and leaves playback stopped.
        check(PLAY, STOPPED) { onPlayPressed() }
        // Stop toggles between PLAY and LESSONS when nothing is playing.
        check(LESSONS, STOPPED) { onStopClicked() }
        check(PLAY, STOPPED) { onStopClicked() }
        check(LESSONS, STOPPED) { startLessons() }
        // Record starts from LESSONS before any lesson key has been pressed.
        check(RECORD, RECORDING, true) { onRecordPressed() }
        check(PLAY, STOPPED) { onStopClicked() }
        check(LESSONS, STOPPED) { startLessons() }
        // 400 ms lets the lesson show its first note, and pressing 60 makes the lesson active.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        player.playNote(key(60))
        assertTrue(player.isLessonsActive())
        var last: Any? = null
        // While a lesson is active, play, record and stop each keep LESSONS and post a new
        // stop-learning dialog every time.
        for (leave in listOf<MainViewModel.() -> Unit>({ onPlayPressed() }, { onRecordPressed() }, { onStopClicked() })) {
            check(LESSONS, STOPPED, action = leave)
            val dialog = vm.dialogLiveData.value!!
            assertNotSame(last, dialog)
            assertEquals(vm.getString(pl.weldevo.pianolessons.R.string.stop_learning_title), dialog.title)
            last = dialog
        }
    }
}

/*
 * Robolectric tests that boot PianoActivity, wait until the navigation host's first child fragment
 * shows the piano screen, and then drive its keyboard, mini piano, playback, lessons and recording
 * through touches, clicks and the settings DAO. PianoScreens holds the shared state: the activity
 * and piano fragment that start() sets. Its getters look views and ViewModels up again on every
 * access, so they reflect the latest layout. start() must run before any other helper because both
 * fields are lateinit. After each action the helpers run the main looper, so posted work and
 * LiveData updates land before the asserts.
 */
package pl.weldevo.pianos

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import dc.KeyView
import dc.KeyboardSettings
import midi.MidiPlayer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.PianoApplication.Companion.midiPlayer
import pl.weldevo.pianos.PianoApplication.Companion.oldRepositoryModule as repo
import pl.weldevo.pianos.dialog.CustomDialog
import pl.weldevo.pianos.dialog.WinStarsDialog
import pl.weldevo.pianos.keyboard.KeyboardView
import pl.weldevo.pianos.keyboard.KeyboardViewModel
import pl.weldevo.pianos.keyboard.subtitles.SubtitlesState
import pl.weldevo.pianos.player.AudioOutput
import pl.weldevo.pianos.repository.MidiSongData
import pl.weldevo.pianos.repository.UserSongData
import pl.weldevo.pianos.repository.Utils
import pl.weldevo.pianos.room.settings.SettingsData
import util.dpToPx
import java.time.Duration
import kotlin.concurrent.thread

/** Runs the Piano program's screens: PianoActivity → SplashFragment → PianoFragment (keyboard, mini piano). */
abstract class PianoScreens {
    lateinit var activity: PianoActivity
    lateinit var piano: Fragment
    /**
     * Looked up on every access, so it always refers to the current fragment view.
     */
    val kb get() = piano.view<KeyboardView>(R.id.keyboardView)
    /**
     * Expects the KeyboardView's first child to be the ViewGroup whose children are all KeyViews,
     * and any other child type fails the cast. The list is rebuilt per access, so a relayout after
     * a settings change shows up at once.
     */
    val keys get() = (kb.getChildAt(0) as ViewGroup).children.map { it as KeyView }.toList()
    /**
     * Scoped to the activity, so these getters return the same ViewModel instances the screens use
     * until the activity's ViewModelStore is cleared.
     */
    val mainVm get() = ViewModelProvider(activity)[MainViewModel::class.java]
    val keyboardVm get() = ViewModelProvider(activity)[KeyboardViewModel::class.java]
    /**
     * Null both when no CustomDialog is attached and when more than one is.
     */
    val dialog get() = activity.supportFragmentManager.fragments.filterIsInstance<CustomDialog>().singleOrNull()
    /**
     * Joins the two score texts into one string, compared whole as "Score: n/total" in the lessons
     * test.
     */
    val score get() = text(R.id.progressText) + text(R.id.scoreTotalText)

    /**
     * idleFor advances the main looper's clock by ms and runs every task due by then; with 0 it
     * runs only tasks already due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    fun until(what: String, cond: () -> Boolean) {
        // Polls at most 500 times with 10 ms of real sleep between tries, about 5 s, so work on
        // background threads can finish; the final assert fails with the message what.
        repeat(500) { if (cond()) return; idle(); Thread.sleep(10) }
        assertTrue(what, cond())
    }

    /** Starts the program; with [song] chosen from the playlist, as the playlist screen does. */
    fun start(song: ((List<*>) -> Any?)? = null) {
        // setup() takes the activity through create, start and resume, so the navigation host
        // exists on the next line.
        activity = Robolectric.buildActivity(PianoActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        until("piano screen") { host.childFragmentManager.fragments.firstOrNull()?.view?.findViewById<View>(R.id.titleText) != null }
        piano = host.childFragmentManager.fragments[0]
        // The title is neither empty nor the recording status only once a song has been loaded
        // onto the screen.
        until("song shown") { keys.isNotEmpty() && text(R.id.titleText) !in listOf("", activity.getString(R.string.recording_piano_status)) }
        // The selector gets the playlist list and returns the song to pick; a result that is not
        // an ISongData throws ClassCastException here.
        song?.let { mainVm.onSongChosen(it(repo.getPlaylistFiles()) as pl.weldevo.pianos.playlist.ISongData) }
        // Gives the chosen song 400 ms of looper time to reach the screen.
        idle(400)
    }

    /**
     * requireView throws if the fragment has no view yet.
     */
    fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)
    fun text(id: Int) = piano.view<TextView>(id).text.toString()
    fun click(id: Int) = piano.view<View>(id).performClick().also { idle() }
    /**
     * Returns the resource id the shown drawable was created from, so icon checks can compare it
     * with R.drawable ids.
     */
    fun icon(id: Int) = shadowOf(piano.view<ImageView>(id).drawable).createdFromResId
    /**
     * An identity check: a key counts as lit only while its background is exactly its onBg object.
     */
    fun lit(key: KeyView) = key.background === key.onBg
    /**
     * single throws unless exactly one key has this MIDI number.
     */
    fun key(midi: Int) = keys.single { it.noteData.midiId == midi }
    /**
     * Keeps only keys whose whole touch area lies inside the scrolled window, from scrollX to
     * scrollX + width, so touches on them land on screen.
     */
    fun visible() = keys.filter { it.touchArea.left >= kb.scrollX && it.touchArea.right <= kb.scrollX + kb.width }
    fun touch(key: KeyView, action: Int) {
        // Subtracts scrollX to turn the key's content coordinates into view coordinates, and aims
        // 2 px above the bottom of its touch area.
        val e = MotionEvent.obtain(0, 0, action, key.touchArea.centerX() - kb.scrollX, key.touchArea.bottom - 2, 0)
        kb.dispatchTouchEvent(e)
        idle()
    }
    fun tap(key: KeyView) { touch(key, MotionEvent.ACTION_DOWN); touch(key, MotionEvent.ACTION_UP) }
    /**
     * Writes the settings on another thread and joins it, so the row is stored before the
     * following until() starts polling.
     */
    fun settings(keys: Int, labels: Boolean) = thread {
        PianoApplication.settingsDao.updateSettings(SettingsData(keyboardSettings = KeyboardSettings(keys, SubtitlesState(labels))))
    }.join()
    /**
     * Throws NoSuchElementException if the playlist has no ode_to_joy MIDI song.
     */
    fun odeToJoy(files: List<*>) = files.first { it is MidiSongData && it.midiFileName == "ode_to_joy" }
    /**
     * Pairs the MIDI file with its notes; blockingGet waits for the RxJava result.
     */
    fun odeNotes() = repo.getMidiFile("ode_to_joy").let { it to MidiPlayer.getMidiNotes(it).toList().blockingGet() }
}

@RunWith(RobolectricTestRunner::class)
class PianoStartTest : PianoScreens() {
    /** The start reaches the piano screen with the first song and a keyboard of 88 keys. */
    @Test
    fun startShowsFirstSongAndKeyboard() {
        start()
        assertEquals("Ode to Joy", text(R.id.titleText))
        assertEquals(" 00:09", text(R.id.durationText))
        // MIDI numbers 21 through 108 inclusive make 88 keys, one per number.
        assertEquals((21..108).toList(), keys.map { it.noteData.midiId }.sorted())
        assertEquals("C4", key(60).noteData.note)
        val white = keys.filter { it.noteData.isWhite }
        // An 88-key range holds 52 white keys.
        assertEquals(52, white.size)
        // settings.json: 13 visible keys
        assertTrue(white.all { it.layoutParams.width == kb.width / 13 })
    }
}

@RunWith(RobolectricTestRunner::class)
class PianoScreensTest : PianoScreens() {

    @Test
    fun keyboardPlaysLightsAndFollowsSettings() {
        start(::odeToJoy)
        click(R.id.lessonsSwitch)  // lessons off before their first key
        val played = ArrayList<Int>()
        // Collects the MIDI number of every note the player reports through its recording source.
        midiPlayer.getRecordingSource().subscribe { played += it.midiId }
        // Takes a visible key that plays the song's first note, so the touch lands on screen.
        val k = visible().first { it.noteData.midiId == odeNotes().second[0].noteNumber }
        // The write counter is read before the touch, so a rise proves this touch played a sample.
        val writes = AudioOutput.writes
        touch(k, MotionEvent.ACTION_DOWN)
        assertTrue("sample played", AudioOutput.writes > writes)
        assertTrue(lit(k))
        assertEquals(listOf(k.noteData.midiId), played)
        touch(k, MotionEvent.ACTION_UP)
        assertSame(k.offBg, k.background)
        assertEquals("free play scores nothing", 0, mainVm.gameScoreLiveData.value!!.userGoodClicks)

        settings(20, true)
        // With 20 visible keys each white key is a twentieth of the keyboard width.
        until("20 keys") { keys[0].layoutParams.width == kb.width / 20 }
        // With labels on, every key shows its note name.
        assertTrue(keys.all { it.text == it.noteData.note })
        settings(13, false)
        until("13 keys") { keys[0].layoutParams.width == kb.width / 13 }
        // With labels off, every key's text is empty.
        assertTrue(keys.all { it.text.isEmpty() })

        // The listener list is private, so it is read through reflection.
        val listeners = MidiPlayer::class.java.getDeclaredField("eventListeners").apply { isAccessible = true }.get(midiPlayer) as List<*>
        val keyboard = keyboardVm
        assertTrue(keyboard in listeners)
        // Clearing the store calls onCleared on its ViewModels; the next assert expects
        // KeyboardViewModel to remove itself from the player's listeners then.
        activity.viewModelStore.clear()  // the screen is left for good
        assertFalse("the player lets the keyboard go", keyboard in listeners)
    }

    @Test
    fun miniPianoSizeAndMoves() {
        start()
        val mini = piano.childFragmentManager.findFragmentById(R.id.miniPianoFragment)!!
        val miniKeyboard = mini.view<View>(R.id.miniKeyboard)
        settings(20, false)
        // The mini keyboard spans 316 dp scaled by visible white keys over all 52; with 20 keys
        // that is 316 dp × 20 / 52, in integer maths.
        until("mini width") { miniKeyboard.layoutParams.width == 316.dpToPx() * 20 / 52 }
        // Width of one white key on the mini piano; positions are counted in these units.
        val keyWidth = 316.dpToPx() / 52f
        fun pos() = keyboardVm.getKeyboardPosition().value!!.value
        val p = pos()
        mini.view<View>(R.id.rightButton).performClick()
        assertEquals(p + 1, pos())
        // The indicator width is the position times the key width, rounded; at position 1 that is
        // round(316 dp / 52).
        assertEquals(Math.round((p + 1) * keyWidth), mini.view<View>(R.id.positionIndicator).layoutParams.width)
        mini.view<View>(R.id.leftButton).performClick()
        assertEquals(p, pos())

        idle(100)
        // Touching 3 key widths right of the mini keyboard's left edge should move the position 3
        // keys on.
        val e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, miniKeyboard.x + 3 * keyWidth, 5f, 0)
        mini.view<View>(R.id.touchArea).dispatchTouchEvent(e)
        assertEquals(p + 3, pos(), 0.01f)

        repeat(60) { mini.view<View>(R.id.rightButton).performClick() }
        // Sixty steps right stop at 32, which is 52 white keys minus the 20 shown.
        assertEquals(32f, pos())
        repeat(60) { mini.view<View>(R.id.leftButton).performClick() }
        // Sixty steps left stop at 0.
        assertEquals(0f, pos())
        // Puts back the 13-key setting.
        settings(13, false)
    }

    @Test
    fun playPauseStopSong() {
        start(::odeToJoy)
        click(R.id.lessonsSwitch)
        val (file, notes) = odeNotes()
        val on = ArrayList<Pair<Long, Int>>()
        // Records the uptime and note number of every note-on event.
        keyboardVm.getNoteOnEvents().observeForever { on += SystemClock.uptimeMillis() to it.noteNumber }
        on.clear() // the last value, replayed
        // Shifts the keyboard 52 keys left, which clamps at the left edge, so the follow check
        // starts from a known position.
        keyboardVm.shiftPosition(-52f)
        click(R.id.playButton)
        assertEquals(R.drawable.ic_pause_40, icon(R.id.playButton))
        assertTrue("first note lit", lit(key(notes[0].noteNumber)))
        val t0 = on[0].first
        // Advances the looper until 2250 ms have passed since the first note-on.
        idle(2250 - (SystemClock.uptimeMillis() - t0))
        // Within 2250 ms exactly the song's first five notes have started, in order.
        assertEquals(notes.take(5).map { it.noteNumber }, on.map { it.second })
        // on time within a tick (50 ms) and a frame
        on.zip(notes).forEach { (o, n) -> assertEquals(n.startTime / file.ticksPerMs() + 30, (o.first - t0).toDouble(), 40.0) }
        // Converts the last note to an approximate white-key index: note 64 gives (64 − 21) × 52 /
        // 88 = 25 in integer maths. With 13 keys shown, indices p to p + 12 are on screen.
        val noteX = (on.last().second - 21) * 52 / 88
        val p = keyboardVm.getKeyboardPosition().value!!.value
        assertTrue("keyboard follows", noteX >= p && noteX <= p + 12)
        // About 2.25 s into the song, the progress shows two whole seconds.
        assertEquals("00:02 /", text(R.id.progressText))

        // The second press pauses: the icon returns to play, no more note-ons arrive and progress
        // stays put.
        click(R.id.playButton)
        assertEquals(R.drawable.ic_play_40, icon(R.id.playButton))
        val count = on.size
        idle(1000)
        assertEquals(count, on.size)
        assertEquals("00:02 /", text(R.id.progressText))
        click(R.id.playButton)
        idle(1000)
        assertTrue(on.size > count)

        // Stop halts note-ons, resets progress to zero and unlights every key.
        click(R.id.stopButton)
        val stopped = on.size
        idle(1000)
        assertEquals(stopped, on.size)
        assertEquals(R.drawable.ic_play_40, icon(R.id.playButton))
        assertEquals("00:00 /", text(R.id.progressText))
        assertTrue(keys.none(::lit))
    }

    @Test
    fun lessonsScoreStarsAndLeaving() {
        start(::odeToJoy)
        val notes = odeNotes().second
        // Taps wrong keys first, then every note in order, checking each next note is lit before
        // tapping it.
        fun play(wrong: Int) {
            repeat(wrong) { tap(visible().first { it.noteData.midiId != notes[0].noteNumber }) }
            notes.forEach { n -> assertTrue("next note shown", lit(key(n.noteNumber))); tap(key(n.noteNumber)) }
        }
        assertTrue(lit(key(notes[0].noteNumber)))
        // A wrong key adds nothing to the score, while the correct key adds one.
        tap(visible().first { it.noteData.midiId != notes[0].noteNumber })
        assertEquals("Score: 0/${notes.size}", score)
        tap(key(notes[0].noteNumber))
        assertEquals("Score: 1/${notes.size}", score)

        // Play during a lesson opens the stop-learning dialog; its first button leaves the lesson
        // running, so the rest of the notes still light up in turn.
        click(R.id.playButton)
        assertEquals(mainVm.getString(R.string.stop_learning_title), dialog!!.dialogTitleTextView!!.text)
        dialog!!.firstButton!!.performClick()
        idle()
        notes.drop(1).forEach { n -> assertTrue("next note shown", lit(key(n.noteNumber))); tap(key(n.noteNumber)) }
        // One wrong tap in this run ends with 2 stars, which is stored as the song's best.
        assertEquals(2, (dialog as WinStarsDialog).starsCount)
        val best = { (odeToJoy(repo.getPlaylistFiles()) as MidiSongData).bestStarsScore }
        assertEquals(2, best())

        // The win dialog's first button starts the song again from its first note.
        dialog!!.firstButton!!.performClick()
        idle(400)
        play(2)
        assertEquals(1, (dialog as WinStarsDialog).starsCount)
        // Two wrong taps give 1 star, and the stored best stays at the earlier 2.
        assertEquals(2, best())
    }

    @Test
    fun freePlayLessonEndsWithInfoDialog() {
        // A temporary user song holding one C4 note of 500 ms, so a single tap finishes it.
        start({ Utils.createTmpUserFile(listOf(pl.weldevo.pianos.midi.MidiNote(noteNumber = 60, duration = 500)), "free") })
        tap(key(60))
        assertFalse(dialog is WinStarsDialog)
        // Finishing this song shows the congratulation dialog instead of stars.
        assertEquals(mainVm.getString(R.string.congratulation_dialog_title), dialog!!.dialogTitleTextView!!.text)
    }

    @Test
    fun recordStoresUserSong() {
        start()
        val before = repo.getPlaylistFiles().size
        click(R.id.recordButton)
        assertEquals(activity.getString(R.string.recording_piano_status), text(R.id.titleText))
        idle(1000)
        // The record icon differs between the first and second second of recording.
        assertEquals("00:01", text(R.id.progressText))
        assertEquals(R.drawable.ic_record_48, icon(R.id.recordButton))
        idle(1000)
        assertEquals("00:02", text(R.id.progressText))
        assertEquals(R.drawable.ic_recording_48, icon(R.id.recordButton))
        // The second and fifth visible keys.
        val (a, b) = visible().let { it[1] to it[4] }
        // Holds the keys 300 ms and 200 ms of looper time; the stored durations must match these
        // exactly.
        touch(a, MotionEvent.ACTION_DOWN); idle(300); touch(a, MotionEvent.ACTION_UP)
        touch(b, MotionEvent.ACTION_DOWN); idle(200); touch(b, MotionEvent.ACTION_UP)
        click(R.id.recordButton)
        val songs = repo.getPlaylistFiles()
        assertEquals(before + 1, songs.size)
        // The newest user song is the one with the highest id.
        val song = songs.filterIsInstance<UserSongData>().maxBy { it.id }
        assertEquals(listOf(a.noteData.midiId to 300, b.noteData.midiId to 200), song.getMidiNotes(repo).map { it.noteNumber to it.duration })
    }
}

/*
 * Captures a performance from a stream of key events and saves it as a user song. start subscribes
 * to the keys and timestamps each press against the uptime clock. It also ticks the elapsed time
 * to the listener every half second on the main thread. stop unsubscribes, ends held notes and
 * hands the saved song to onSaved. Recording lasts exactly as long as the subscription is held,
 * and calling start again begins afresh.
 */
package recorder

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import logging.Logger
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.keyboard.KeyNoteData
import pl.weldevo.pianos.midi.MidiNote
import pl.weldevo.pianos.repository.OldRepositoryModule
import pl.weldevo.pianos.repository.UserSongData
import pl.weldevo.pianos.repository.Utils

/**
 * Records the keys played (start and duration in milliseconds from the start) and stores them as a
 * new user song when stopped.
 */
@Singleton
class Recorder @Inject constructor(private val oldRepositoryModule: OldRepositoryModule) {

    companion object {
        private const val TIME_UPDATE_MS = 500L
    }

    /** Gets each stored song (the game controller selects it). */
    var onSaved: (UserSongData) -> Unit = {}

    /**
     * Receives the time ticks and save errors; nothing is reported before it is set.
     */
    private var listener: RecorderListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var source: Disposable? = null
    private var startUptime = 0L
    private val notes = ArrayList<MidiNote>()
    /**
     * Notes whose key is still down, keyed by MIDI number, so the up event can find the note it
     * closes.
     */
    private val pressed = HashMap<Int, MidiNote>()

    private val timeUpdate = object : Runnable {
        override fun run() {
            listener?.onTimeChanged(time())
            // It reposts itself, so ticks continue until stop removes it.
            handler.postDelayed(this, TIME_UPDATE_MS)
        }
    }

    fun setListener(listener: RecorderListener) {
        this.listener = listener
    }

    fun isRecording(): Boolean = source != null

    fun start(keys: Observable<KeyNoteData>) {
        source?.dispose()
        notes.clear()
        pressed.clear()
        startUptime = SystemClock.uptimeMillis()
        source = keys.subscribe(::onKey)
        // It is removed before posting, so a restart never leaves two tick chains running.
        handler.removeCallbacks(timeUpdate)
        handler.post(timeUpdate)
    }

    private fun time() = SystemClock.uptimeMillis() - startUptime

    private fun onKey(key: KeyNoteData) {
        val time = time().toInt()
        if (key.isDownAction) {
            // The id is the note's index in press order, so the third press gets id 2.
            val note = MidiNote(id = notes.size, startTime = time, noteNumber = key.midiId)
            notes.add(note)
            pressed[key.midiId] = note
        } else {
            // An up with no pending down is ignored. For example, a down at 1200 ms and an up at
            // 1650 ms give a duration of 450.
            pressed.remove(key.midiId)?.let { it.duration = time - it.startTime }
        }
    }

    /**
     * Ends the recording; notes still held end now. Nothing is stored for an empty recording.
     */
    fun stop() {
        source?.dispose() ?: return
        source = null
        handler.removeCallbacks(timeUpdate)
        pressed.values.forEach { it.duration = time().toInt() - it.startTime }
        if (notes.isEmpty()) return
        try {
            val title = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            onSaved(Utils.createNewUserFile(ArrayList(notes), oldRepositoryModule.realm, title))
        } catch (e: Exception) {
            Logger.log(e, "notes = [%s]", notes.size)
            listener?.onError(R.string.msg_errorsave)
        }
    }
}

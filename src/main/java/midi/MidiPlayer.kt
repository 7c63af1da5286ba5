package midi

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import listeners.MidiPlayerListener
import midifile.MidiFile
import midifile.MidiNote2
import pl.weldevo.pianos.game.GameSongScore
import pl.weldevo.pianos.keyboard.KeyNoteData
import pl.weldevo.pianos.player.ErrorActions
import pl.weldevo.pianos.player.SoundsManager
import pl.weldevo.pianos.room.midi.MidiNote

/**
 * Plays the current song's notes in time on the main looper (sound + keyboard events), or runs it as
 * a lesson: the next expected note is shown, the right key advances, wrong keys are counted. Every
 * key played goes to the recording source.
 */
@Singleton
class MidiPlayer @Inject constructor(private val soundsManager: SoundsManager) {

    companion object {
        /**
         * Poll period. Note-on and note-off are late by up to this many milliseconds.
         */
        private const val TICK_MS = 50L

        /** Ticks per millisecond of the current song (1.0 for songs stored in milliseconds). */
        private var ticksPerMs = 1.0

        /**
         * For example, 960 ticks at 0.96 ticks per ms give 1000 ms. ticksPerMs is shared and is
         * set by setNotes.
         */
        fun toMillis(ticks: Int): Long = (ticks / ticksPerMs).toLong()

        /**
         * The notes of all tracks in song order, start and duration in ticks, as Realm notes.
         */
        fun getMidiNotes(midiFile: MidiFile): Observable<MidiNote2> =
            Observable.fromIterable(midiFile.tracks().flatMap { it.notes() }.sortedWith(MidiNote2.MIDI_NOTE_COMPARATOR))
                .map { pl.weldevo.pianos.midi.MidiNote(it.id, it.startTime, it.channel, it.noteNumber, it.duration, it.top) }
    }

    /**
     * All playback and every listener call run on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val eventListeners = ArrayList<MidiEventListener>()
    private var listener: MidiPlayerListener? = null
    private val recording = PublishSubject.create<KeyNoteData>()

    private var notes: List<MidiNote> = emptyList()
    private var score = GameSongScore()
    /**
     * The index of the next note to start, or in lessons the expected note.
     */
    private var next = 0
    /**
     * Notes started and not yet ended, waiting for their note-off.
     */
    private val sounding = ArrayList<MidiNote>()
    private var positionMs = 0L
    private var startUptime = 0L
    private var lessons = false

    private val tick = object : Runnable {
        override fun run() {
            // Position comes from uptime, not from counting ticks, so late posts do not add drift.
            positionMs = SystemClock.uptimeMillis() - startUptime
            // Starts every note due by now, which can be several in one tick.
            while (next < notes.size && toMillis(notes[next].startTime) <= positionMs) {
                val note = notes[next++]
                if (!soundsManager.playMidiSound(note.noteNumber)) listener?.onSoundError(note.noteNumber)
                // next was just raised, so it is 0 here only if a listener called stop.
                if (next == 0) return // stopped by the listener (audio error dialog)
                eventListeners.forEach { it.onNoteOn(note) }
                sounding.add(note)
            }
            // filter copies the list first, so removing does not change the list being iterated.
            sounding.filter { toMillis(it.startTime + it.duration) <= positionMs }.forEach { note ->
                sounding.remove(note)
                eventListeners.forEach { it.onNoteOff(note) }
            }
            listener?.onTimeUpdated(positionMs)
            // Ticks go on until every note has started and ended. Then the position rewinds to the
            // start.
            if (next < notes.size || sounding.isNotEmpty()) {
                handler.postDelayed(this, TICK_MS)
            } else {
                next = 0
                positionMs = 0
                listener?.onPlaybackStopped()
            }
        }
    }

    fun setListener(listener: MidiPlayerListener) {
        this.listener = listener
    }

    fun addListener(listener: MidiEventListener) {
        eventListeners.add(listener)
    }

    fun removeListener(listener: MidiEventListener) {
        eventListeners.remove(listener)
    }

    /**
     * A new song: [ticksPerMs] is its time unit, [score] the score its lessons fill.
     */
    fun setNotes(notes: List<MidiNote2>, ticksPerMs: Double = 1.0, score: GameSongScore = GameSongScore(notes)) {
        // stop clears lessons, so the flag is saved and the lesson restarts on the new song.
        val lessonsOn = lessons
        stop()
        this.notes = notes.map { MidiNote(it.id, it.startTime, it.channel, it.noteNumber, it.duration, it.top) }
            .sortedWith(MidiNote2.MIDI_NOTE_COMPARATOR)
        // Set on the companion, so toMillis uses the new song's unit.
        Companion.ticksPerMs = ticksPerMs
        this.score = score
        if (this.notes.isNotEmpty()) {
            // minOf and maxOf throw on an empty list, which the check above prevents.
            eventListeners.forEach { l -> l.onRangeChanged(this.notes.minOf { it.noteNumber }, this.notes.maxOf { it.noteNumber }) }
        }
        if (lessonsOn) startLessons()
    }

    fun play() {
        handler.removeCallbacks(tick)
        // onEmptyNotes posts the error and playback stopped.
        if (notes.isEmpty()) return onEmptyNotes()
        // At position 0, stop resets the keys first. It also ends a lesson.
        if (positionMs == 0L) stop()
        // Start is set in the past by the position, so play after pause resumes there.
        startUptime = SystemClock.uptimeMillis() - positionMs
        handler.post(tick)
    }

    fun pause() {
        handler.removeCallbacks(tick)
    }

    fun stop() {
        handler.removeCallbacks(tick)
        lessons = false
        next = 0
        positionMs = 0
        sounding.clear()
        eventListeners.forEach { it.onReset() }
        listener?.onTimeUpdated(0)
    }

    /**
     * With no notes yet the lesson waits for the next [setNotes].
     */
    fun startLessons() {
        stop()
        lessons = true
        // lessons is already true here, so a later setNotes starts the lesson.
        if (notes.isEmpty()) return onEmptyNotes()
        score.onStartPlaying()
        listener?.onScoreUpdated(score)
        // Shows the first expected note. next stays 0 until it is pressed.
        eventListeners.forEach { it.onNoteOn(notes[0]) }
    }

    /**
     * True once a lesson has been started and its first note played.
     */
    fun isLessonsActive(): Boolean = lessons && next > 0

    /**
     * A key played on the keyboard; in lessons a user's key press is scored against the expected note.
     */
    fun playNote(key: KeyNoteData) {
        // Every key goes to the recording, including key-ups and keys outside lessons.
        recording.onNext(key)
        val expected = notes.getOrNull(next)
        // Only user key presses are scored, and only during a lesson with a note left.
        if (!lessons || !key.isFromUser || key.isUpAction || expected == null) return
        key.isGoodLessonsKey = key.midiId == expected.noteNumber
        score.onNextKeyNoteData(key)
        listener?.onScoreUpdated(score)
        if (!key.isGoodLessonsKey) return
        eventListeners.forEach { it.onNoteOff(expected) }
        // Only the right key gets here. Wrong keys leave the expected note shown.
        if (++next < notes.size) {
            eventListeners.forEach { it.onNoteOn(notes[next]) }
        } else {
            // lessons is cleared before the callbacks, so they see the lesson as over.
            lessons = false
            score.calculateScore()
            listener?.onScoreUpdated(score)
            listener?.onLessonsEnded()
            listener?.onGameFinished(score)
        }
    }

    /**
     * The keys played, for the recorder.
     */
    fun getRecordingSource(): Observable<KeyNoteData> = recording

    private fun onEmptyNotes() {
        // Posted, so the error and stop reach the listener after the caller returns.
        handler.post {
            listener?.showError(ErrorActions.EmptyNotes)
            listener?.onPlaybackStopped()
        }
    }
}

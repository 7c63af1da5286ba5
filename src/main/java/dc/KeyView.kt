package dc

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView
import pl.weldevo.pianos.keyboard.KeyNoteData
import pl.weldevo.pianos.piano.PianoMode

/**
 * One key of the keyboard: its image shows off, on (playing, or in lessons the key to press),
 * good or wrong (a lessons press); touches are reported through [keyNoteEvents].
 */
@SuppressLint("ViewConstructor")
class KeyView(
    context: Context,
    val noteData: KeyNoteData,
    private val keyNoteEvents: (KeyNoteData) -> Unit
) : TextView(context) {

    lateinit var onBg: Drawable
    lateinit var wrongBg: Drawable
    lateinit var goodBg: Drawable
    var offBg: Drawable? = null
        set(value) {
            field = value
            background = value
        }
    var touchArea = RectF()
    var pianoMode = PianoMode.PLAY
    var keyboardSettings = KeyboardSettings()
        set(value) {
            field = value
            text = if (value.subtitlesState.enabled) noteData.note else ""
        }

    private var touched = false
    private var touchedNow = false
    /**
     * Only idles a key no finger holds; a held key is returned to idle by finishTouch.
     */
    private val releaseTask = Runnable { if (!touched) showIdle() }

    init {
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        setTextColor(if (noteData.isWhite) Color.BLACK else Color.WHITE)
    }

    /**
     * Lights the key for a played note; in lessons it marks the key to press until its note-off.
     */
    fun press(fromUser: Boolean, durationMs: Long) {
        noteData.isFromUser = fromUser
        // Drops a pending release so a repeat restarts the timer: presses at 0 and 300 ms, each of
        // 500 ms, end at 800.
        removeCallbacks(releaseTask)
        background = onBg
        // In lessons there is no timeout; the key stays lit until onNoteOff or release.
        if (pianoMode == PianoMode.LESSONS) noteData.isGoodLessonsKey = true else postDelayed(releaseTask, durationMs)
    }

    fun onNoteOff(isThisKey: Boolean) {
        if (!isThisKey) return
        noteData.isGoodLessonsKey = false
        // A held key keeps its good or wrong look until it is lifted.
        if (!touched) showIdle()
    }

    fun release() {
        removeCallbacks(releaseTask)
        noteData.isGoodLessonsKey = false
        touched = false
        background = offBg
    }

    fun startTouch() {
        touchedNow = false
    }

    /**
     * True if the point is on this key; a new press is reported as a user's down action.
     */
    fun handleTouch(point: PointF): Boolean {
        if (!touchArea.contains(point.x, point.y)) return false
        // Marks this key as hit in the current pass, so finishTouch leaves it down.
        touchedNow = true
        if (!touched) {
            touched = true
            background = when {
                pianoMode != PianoMode.LESSONS -> onBg
                noteData.isGoodLessonsKey -> goodBg
                else -> wrongBg
            }
            noteData.isFromUser = true
            noteData.isUpAction = false
            keyNoteEvents(noteData)
        }
        return true
    }

    /**
     * A key no pointer touches any more is lifted: reported as an up action (making no sound).
     */
    fun finishTouch() {
        // Lifts only keys that were down and that no pointer hit since startTouch.
        if (!touched || touchedNow) return
        touched = false
        noteData.isFromUser = false
        noteData.isUpAction = true
        keyNoteEvents(noteData)
        showIdle()
    }

    private fun showIdle() {
        background = if (noteData.isGoodLessonsKey) onBg else offBg
    }
}

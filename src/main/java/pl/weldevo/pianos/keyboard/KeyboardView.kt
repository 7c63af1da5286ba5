/*
 * Draws a scrollable piano keyboard as a strip of key views inside a HorizontalScrollView and
 * turns multi-touch input into key presses. Once the view has a non-zero size, buildKeys creates
 * one KeyView per KeyNoteData and sizes the keys from the view width and the visible-key count in
 * KeyboardSettings. On each draw the strip is scrolled to KeyboardPosition, which is measured in
 * key widths, and the set of keys that intersect the visible area is recomputed. Only those active
 * keys receive touches and MIDI note highlights. Size changes arrive through onLayout, window
 * focus and a global layout listener that is registered while the size is still unknown.
 */
package pl.weldevo.pianos.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.RelativeLayout
import dc.KeyboardPosition
import dc.KeyboardSettings
import dc.KeyView
import midi.MidiPlayer
import kotlin.math.roundToInt
import pl.weldevo.pianolessons.R
import logging.Logger
import pl.weldevo.pianos.piano.PianoMode
import pl.weldevo.pianos.room.midi.MidiNote

class KeyboardView(
    context: Context,
    attrs: AttributeSet
) : HorizontalScrollView(context, attrs), ViewTreeObserver.OnGlobalLayoutListener {

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var keysLayout: RelativeLayout? = null
    private var keyWidth = 0
    private var blackKeyWidth = 0
    private var keyHeight = 0

    /**
     * Holds touch points by pointer id, with ten slots. Each point is stored in strip coordinates
     * (scrollX added), so it compares directly with each key's touchArea.
     */
    var points: Array<PointF?> = arrayOfNulls(0)
    /**
     * Holds the last MotionEvent action seen for each pointer id, indexed the same way as points.
     */
    private lateinit var lastActions: IntArray
    var pointerCount = 0
    private var keyNotes: List<KeyNoteData> = emptyList()

    var keyNoteEvents: (KeyNoteData) -> Unit = {}

    private var pianoMode = PianoMode.PLAY
    /**
     * After a build this holds the black keys in reverse order, then the white keys from left to
     * right. Iterating over it therefore tests black keys before the white keys they overlap.
     */
    private var keyViews: MutableList<KeyView> = arrayListOf()
    /**
     * Holds the keys from keyViews whose touchArea intersects the visible rectangle. It is
     * refreshed by updateVisibleKeys and keeps the keyViews order.
     */
    private val activeKeys: MutableList<KeyView> = arrayListOf()
    private var keyboardSettings = KeyboardSettings()
    private var keyboardPosition = KeyboardPosition()
    /**
     * Hold the highest and lowest midiId among the visible keys, recomputed on every
     * updateVisibleKeys call.
     */
    private var maxMidiId: Int = 0
    private var minMidiId: Int = 0


    init {
        initialize()
    }

    private fun loadBlackKeyBitmap(res: Int): Bitmap {
        val blackKeyImg = BitmapFactory.decodeResource(resources, res)
        // Reads keyHeight and blackKeyWidth, so it must run after buildKeys has set them.
        val blackKeyHeight = (keyHeight * 0.63883495f).toInt()
        return Bitmap.createScaledBitmap(blackKeyImg, blackKeyWidth, blackKeyHeight, true)
    }

    private fun hasSize() = viewWidth != 0 && viewHeight != 0

    /**
     * Rebuilds only when the size actually changes. The layout listener is removed first because a
     * known size no longer needs it.
     */
    private fun updateSize(viewWidth: Int, viewHeight: Int) {
        if(this.viewWidth != viewWidth || this.viewHeight != viewHeight) {
            this.viewWidth = viewWidth
            this.viewHeight = viewHeight
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            refreshLayout()
        }
    }

    private fun buildKeys() {
        Logger.log("$width - $height")

        keyViews = arrayListOf()
        // Uses integer division. For example, a 1040 px wide view with 20 visible keys gives
        // keyWidth 52 and a blackKeyWidth of (52 * 0.6551724).toInt() = 34.
        keyWidth = (viewWidth) / keyboardSettings.visibleKeys
        blackKeyWidth = (keyWidth * 0.6551724f).toInt()
        keyHeight = viewHeight
        val blackKeyHeight = (keyHeight * 0.63883495f).toInt()

        // The strip is 52 key widths long. With keyWidth 52 it is 2704 px wide, which is the range
        // the scroll view can move across.
        val keysLayoutWidth = keyWidth * 52

        // An earlier strip is detached and emptied before the rebuild so the same RelativeLayout
        // is reused instead of being added twice.
        keysLayout?.let {
            removeView(it)
            it.removeAllViews()
        } ?: run {
            keysLayout = RelativeLayout(context)
        }

        keysLayout?.let {
            addView(it)

            // Set after addView, which supplies the layout params being changed here.
            it.layoutParams.width = keysLayoutWidth
            it.layoutParams.height = viewHeight

            val blackKeys = arrayListOf<KeyView>()

            val normalWhite = loadWhiteKeyBitmap(R.drawable.img_flat_white)
            val onWhite = loadWhiteKeyBitmap(R.drawable.img_flat_gold)
            val wrongWhite = loadWhiteKeyBitmap(R.drawable.img_flat_red)
            val goodWhite = loadWhiteKeyBitmap(R.drawable.img_flat_green)

            val normalBlack = loadBlackKeyBitmap(R.drawable.img_sharp_black)
            val onBlack = loadBlackKeyBitmap(R.drawable.img_sharp_gold)
            val wrongBlack = loadBlackKeyBitmap(R.drawable.img_sharp_red)
            val goodBlack = loadBlackKeyBitmap(R.drawable.img_sharp_green)

            // Tracks the right edge of the white keys placed so far. Each black key is centred on
            // this boundary.
            var x = 0
            keyNotes.forEach { keyNoteData ->
                val keyView = KeyView(context, keyNoteData, keyNoteEvents)
                keyView.keyboardSettings = keyboardSettings
                if (keyNoteData.isWhite) {
                    it.addView(keyView)
                    keyView.onBg = BitmapDrawable(resources, onWhite)
                    keyView.offBg = BitmapDrawable(resources, normalWhite)
                    keyView.wrongBg = BitmapDrawable(resources, wrongWhite)
                    keyView.goodBg = BitmapDrawable(resources, goodWhite)

                    keyView.x = x.toFloat()
                    keyView.touchArea =
                        RectF(x.toFloat(), 0f, (x + keyWidth).toFloat(), keyHeight.toFloat())
                    keyViews.add(keyView)
                    keyView.layoutParams = RelativeLayout.LayoutParams(keyWidth, keyHeight)
                    x += keyWidth
                } else {
                    blackKeys.add(keyView)
                    keyView.layoutParams = RelativeLayout.LayoutParams(blackKeyWidth, blackKeyHeight)
                    // The black key is drawn centred over the boundary: x 104 with blackKeyWidth
                    // 34 gives 87. Its touch area below is a full keyWidth wide (78 to 130 with
                    // keyWidth 52), which is wider than the drawn key.
                    keyView.x = (x - blackKeyWidth / 2).toFloat()
                    keyView.onBg = BitmapDrawable(resources, onBlack)
                    keyView.offBg = BitmapDrawable(resources, normalBlack)
                    keyView.wrongBg = BitmapDrawable(resources, wrongBlack)
                    keyView.goodBg = BitmapDrawable(resources, goodBlack)
                    keyView.touchArea = RectF(
                        x - keyWidth / 2f,
                        0f,
                        x + keyWidth / 2f,
                        blackKeyHeight.toFloat()
                    )
                }
            }
            // Black keys are added last so they lie above the white keys and get touches first.
            blackKeys.forEach { bk ->
                it.addView(bk)
                // Inserting at index 0 puts every black key ahead of the white keys in keyViews.
                // This lets the hit test in onTouchEvent resolve the overlapping area to the black
                // key.
                keyViews.add(0, bk)
            }
        }

        // Pushes the current mode into the newly created keys.
        setPianoMode(pianoMode)

    }

    private fun loadWhiteKeyBitmap(res: Int): Bitmap {
        val whiteKeyImg = BitmapFactory.decodeResource(resources, res)
        return Bitmap.createScaledBitmap(
            whiteKeyImg,
            keyWidth,
            keyHeight,
            true
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Skipped in the layout editor preview.
        if (!isInEditMode) {
            refreshSize()
        }
    }

    private fun refreshLayout() {
        // With no size yet, building waits until onGlobalLayout reports one.
        if (hasSize()) buildKeys() else viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun updateVisibleKeys() {
        // Builds the visible area in strip coordinates; for example, scrollX 780 with viewWidth
        // 1040 spans 780 to 1820.
        val visibleRect = RectF(scrollX.toFloat(), 0f, (scrollX + viewWidth).toFloat(), viewHeight.toFloat())
        activeKeys.clear()
        minMidiId = Integer.MAX_VALUE
        maxMidiId = 0
        keyViews.forEach { keyView ->
            if(RectF.intersects(visibleRect, keyView.touchArea)) {
                activeKeys.add(keyView)

                // A key counts toward the minimum only if its left edge lies no more than keyWidth
                // / 10 (integer division) to the left of the visible edge. The maximum check
                // mirrors this on the right edge.
                if(keyView.noteData.midiId < minMidiId && visibleRect.left - keyWidth / 10 <= keyView.touchArea.left) {
                    minMidiId = keyView.noteData.midiId
                }
                if(keyView.noteData.midiId > maxMidiId && visibleRect.right + keyWidth / 10 >= keyView.touchArea.right) {
                    maxMidiId = keyView.noteData.midiId
                }
            } else if(!keyView.noteData.isGoodLessonsKey) {
                keyView.release()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Every draw re-syncs the scroll offset with keyboardPosition and recomputes the active
        // key set.
        updateScrollPosition()
    }

    private fun updateScrollPosition() {
        Logger.log("$scrollX;$keyboardPosition")

        // Until keys are built, keyWidth is zero. postInvalidate requests another draw so the
        // scroll can be retried.
        if(keyWidth <= 0) {
            postInvalidate()
            return
        }
        // The position is in key widths: value 15 with keyWidth 52 scrolls to 780 px. scrollTo is
        // skipped when the view is already there.
        if(scrollX != (keyboardPosition.value * keyWidth).roundToInt())
            scrollTo((keyboardPosition.value * keyWidth).roundToInt(), 0)

        updateVisibleKeys()
    }

    fun refreshSize() {
        updateSize(width, height)
        // A zero size means layout has not happened yet, so a listener waits for it.
        if(width == 0 && height == 0) {
            viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    override fun onGlobalLayout() {
        // Ignores layout passes that still report a zero dimension.
        if ((width != 0) and (height != 0)) updateSize(width, height)
    }

    fun initialize() {
        // Called from init. The arrays have ten slots, so onTouchEvent ignores pointer ids 10 and
        // above.
        keyNotes = KeyNoteData.loadKeyNotes(context)
        points = arrayOfNulls(10)
        lastActions = IntArray(10)
        updateSize(width,height)
        if(width == 0 && height == 0) {
           viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    fun applyKeyboardSettings(keyboardSettings: KeyboardSettings) {
        // Only visibleKeys changes the key width, so only a change to it triggers a rebuild. Other
        // settings are pushed to the existing keys.
        val visibleKeysChanged = this.keyboardSettings.visibleKeys != keyboardSettings.visibleKeys
        this.keyboardSettings = keyboardSettings
        if(visibleKeysChanged) {
            refreshLayout()
        }
        keyViews.forEach {
            it.keyboardSettings = keyboardSettings
        }
    }

    fun highlightMidiNote(midiNote: MidiNote) {
        Logger.log("midiNote = [$midiNote]")
        // Searches only the visible keys. For example, if MidiPlayer.toMillis returns 500 for the
        // note's duration, the matching key is pressed with 400.
        activeKeys.forEach {
            if(it.noteData.midiId == midiNote.noteNumber) {
                it.press(false, MidiPlayer.toMillis(midiNote.duration) * 4 / 5)
            }
        }
    }

    fun setPianoMode(pianoMode: PianoMode) {
        this.pianoMode = pianoMode
        keyViews.forEach {
            it.pianoMode = pianoMode
        }
    }

    fun releaseKeys() {
        keyViews.forEach {
            it.release()
        }
    }

    /**
     * Scrolls right away instead of waiting for the next draw.
     */
    fun setKeyboardPosition(keyboardPosition: KeyboardPosition) {
        this.keyboardPosition = keyboardPosition
        updateScrollPosition()
    }

    fun releaseMidiNote(midiNote: MidiNote) {
        Logger.log("midiNote = [$midiNote]")
        activeKeys.forEach {
            // Calls onNoteOff on every active key, passing true only to the key whose midiId
            // matches the note.
            it.onNoteOff(it.noteData.midiId == midiNote.noteNumber)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The low byte holds the action type, and bits 8 to 15 hold the index of the pointer that
        // changed.
        val pointerAction = event.action and MotionEvent.ACTION_MASK
        val pointerIndex = event.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr 8

        pointerCount = event.pointerCount

        val pointerId = event.getPointerId(pointerIndex)
        if (pointerId < 10)
            // Records the action only for the pointer this event concerns.
            lastActions[pointerId] = pointerAction

        for (j in 0 until pointerCount) {
            val id = event.getPointerId(j)
            if (id < 10) {
                points[id] = PointF(event.getX(j) + scrollX, event.getY(j))
                // A MOVE event carries all pointers, so on a move every tracked pointer is marked
                // as moving.
                if (pointerAction == MotionEvent.ACTION_MOVE)
                    lastActions[id] = pointerAction
            }
        }

        // The active set can be empty before the first draw has computed it.
        if(activeKeys.size == 0) {
            updateVisibleKeys()
        }
        // Within one event, each active key receives startTouch, then the hit tests for all
        // pointers, then finishTouch.
        activeKeys.forEach {
            it.startTouch()
        }
        // Each pointer presses at most the first key that accepts its point.
        for (i in 0 until 10) {
            val point = points[i]
            val action = lastActions[i]
            // A pointer whose last action was an up gets no handleTouch call in this event.
            if (((point != null) and (action == MotionEvent.ACTION_DOWN)) or (action == MotionEvent.ACTION_MOVE) or (action == MotionEvent.ACTION_POINTER_DOWN)) {
                for (k in activeKeys.indices) {
                    if(point != null) {
                        if(activeKeys[k].handleTouch(point)) break
                    }
                }
            }
        }
        activeKeys.forEach {
            it.finishTouch()
        }

        // Every event is consumed and super is never called, so the scroll view's own drag
        // scrolling never runs. The strip moves only through setKeyboardPosition.
        return true
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Regaining focus may come with a new size, so the size is checked again.
        refreshSize()
    }
}

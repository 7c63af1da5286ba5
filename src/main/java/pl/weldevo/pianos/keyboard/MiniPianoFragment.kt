/*
 * Draws a scaled-down 52-white-key keyboard with a position indicator, and lets the user move the
 * shared keyboard position by tapping, dragging or pressing the arrow buttons. Settings from the
 * activity-scoped view model set the mini keyboard's width and the pixel width of one white key.
 * Touch distances are divided by that width to turn pixels into white keys before shiftPosition is
 * called. Position updates come back from the view model and resize the indicator, so this view
 * only reflects state and does not keep it.
 */
package pl.weldevo.pianos.keyboard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import databinding.MiniPianoBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import dc.KeyboardPosition
import dc.KeyboardSettings
import util.dpToPx
import kotlin.math.max
import kotlin.math.roundToInt

class MiniPianoFragment : BaseFragment() {

    private val viewModel by activityViewModels<KeyboardViewModel>()
    private var _binding: MiniPianoBinding? = null

    /**
     * Pixels per white key at the full 52-key scale; stays 0 until the first settings arrive.
     */
    private var whiteKeyWidth = 0f

    private var pianoWidth = 0

    /**
     * Throws if used outside the span from onCreateView to onDestroyView.
     */
    private val binding get() = _binding!!

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getKeyboardSettings().observe(
            viewLifecycleOwner
        ) { settings: KeyboardSettings -> onKeyboardWidthChanged(settings) }

        val detector = createGestureDetector()
        // Every event goes to the detector, and its callbacks return true, so the touch area
        // consumes the whole gesture.
        binding.touchArea.setOnTouchListener { _, motionEvent -> detector.onTouchEvent(motionEvent) }

        viewModel.getKeyboardPosition().observe(viewLifecycleOwner) { keyboardPosition: KeyboardPosition ->
            updateScroll(
                keyboardPosition.xInWhiteKeys
            )
        }

        // Each press moves the position by exactly one white key.
        binding.leftButton.setOnClickListener {
            viewModel.shiftPosition(-1.0f)
        }

        binding.rightButton.setOnClickListener {
            viewModel.shiftPosition(1.0f)
        }
    }

    private fun createGestureDetector(): GestureDetectorCompat {
        return GestureDetectorCompat(
            requireContext(),
            object : GestureDetector.SimpleOnGestureListener() {
                // Converts the tap's offset from the keyboard's left edge into white keys, e.g.
                // tap at 150px, keyboard x 50px, key width 10px gives a shift of 10.
                override fun onDown(motionEvent: MotionEvent): Boolean {
                    val currentX =
                        binding.miniKeyboard.x
                    viewModel.shiftPosition((motionEvent.x - currentX) / whiteKeyWidth)
                    // Returning true for the down event keeps the rest of the gesture flowing to
                    // the detector, so onScroll can fire.
                    return true
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // distanceX is previous minus current x, so it is negated: dragging 20px right
                    // with 10px keys shifts by +2.
                    viewModel.shiftPosition(-distanceX / whiteKeyWidth)
                    return true
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = MiniPianoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun onKeyboardWidthChanged(settings: KeyboardSettings) {
        val layoutParams = binding.miniKeyboard.layoutParams
        // 316dp spans all 52 white keys
        val standardWidth = 316.dpToPx()
        // Integer math, e.g. 632px standard width and 26 white keys gives 632 * 26 / 52 = 316px.
        val newWidth = standardWidth * settings.whiteKeysCount / 52
        pianoWidth = newWidth
        layoutParams.width = newWidth
        // Based on the full standard width, not newWidth, so key size stays the same whatever the
        // count.
        whiteKeyWidth = standardWidth.toFloat() / 52
        binding.miniKeyboard.layoutParams = layoutParams
    }

    private fun updateScroll(xInWhiteKeys: Float) {
        Logger.log("xInWhiteKeys = [$xInWhiteKeys]")
        // Treats the initial 0 as unknown key width.
        if (whiteKeyWidth > 0.1f) {
            val layoutParams = binding.positionIndicator.layoutParams
            layoutParams.width =
                max(1.0f, xInWhiteKeys * whiteKeyWidth).roundToInt()
            binding.positionIndicator.layoutParams = layoutParams
        } else {
            // Key width not known yet; retry after a short delay
            viewLifecycleOwner.lifecycleScope.launch {
                delay(33)
                updateScroll(xInWhiteKeys)
            }
        }
    }

    companion object
}

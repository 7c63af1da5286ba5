/*
 * Immutable piano snapshot; the defaults mean stopped playback in lessons mode, not full screen
 * and not loading.
 */
package pl.weldevo.pianos.piano

import androidx.annotation.Keep
import pl.weldevo.pianos.player.PlayState

@Keep
data class PianoState(
    val playState: PlayState = PlayState.STOPPED,
    val pianoMode: PianoMode = PianoMode.LESSONS,
    val fullScreenModeActive: Boolean = false,
    val isLoading: Boolean = false,
)

package dc

import androidx.annotation.Keep
import pl.weldevo.pianos.keyboard.subtitles.SubtitlesState

/**
 * Keyboard settings stored with the settings row: how many white keys are visible, and the key
 * labels.
 */
@Keep
data class KeyboardSettings(
    val keysCount: Int = 13,
    val subtitlesState: SubtitlesState = SubtitlesState()
) {
    /**
     * Both read keysCount, so visible keys are always counted in white keys.
     */
    val visibleKeys: Int get() = keysCount
    val whiteKeysCount: Int get() = keysCount
}

/*
 * Holds whether subtitles are on and their type, defaulting to off.
 */
package pl.weldevo.pianos.keyboard.subtitles

import androidx.annotation.Keep

@Keep
data class SubtitlesState(
    val enabled: Boolean = false,
    val subtitlesType: SubtitlesType = SubtitlesType.DEFAULT
)

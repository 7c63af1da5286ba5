/*
 * Lists subtitle types; DEFAULT is the only value.
 */
package pl.weldevo.pianos.keyboard.subtitles

import androidx.annotation.Keep

@Keep
enum class SubtitlesType {
    DEFAULT
}

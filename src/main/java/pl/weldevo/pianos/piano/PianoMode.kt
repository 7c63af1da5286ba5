/*
 * Names the three modes a PianoState can hold.
 */
package pl.weldevo.pianos.piano

import androidx.annotation.Keep

@Keep
enum class PianoMode {
    PLAY,
    LESSONS,
    RECORD,
}

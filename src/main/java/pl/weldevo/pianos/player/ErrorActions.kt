/*
 * Names three error cases; @Keep stops shrinking tools from removing or renaming these constants.
 */
package pl.weldevo.pianos.player

import androidx.annotation.Keep

@Keep
enum class ErrorActions {
    RecordingInterrupted,
    LessonsInterrupted,
    EmptyNotes;
}

/*
 * A note record implementing MidiNote2, with defaults for every field. @Keep stops code shrinking
 * from removing or renaming it.
 */
package pl.weldevo.pianos.room.midi

import androidx.annotation.Keep
import midifile.MidiNote2

@Keep
data class MidiNote(
    override var id: Int = 0
    , override var startTime: Int = 0
    , override var channel: Int = 0
    , override var noteNumber: Int = 21
    , override var duration: Int = 0
    , override var top: Boolean = false
) : MidiNote2 {

    /**
     * Computed once at construction, for example start 100 and duration 50 give 150. Later changes
     * to startTime or duration do not update it.
     */
    val endTime = startTime + duration

    override fun clone(): MidiNote2 = copy()
}

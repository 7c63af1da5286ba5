package pl.weldevo.pianos.midi

import androidx.annotation.Keep
import io.realm.RealmObject
import midifile.MidiNote2

/**
 * Realm model of a song note (user songs' RealmList, cloud songs' JSON text via Gson).
 */
@Keep
open class MidiNote(
    override var id: Int = 0,
    override var startTime: Int = 0,
    override var channel: Int = 0,
    override var noteNumber: Int = 21,
    override var duration: Int = 0,
    override var top: Boolean = false
) : RealmObject(), MidiNote2 {

    /**
     * A new, unmanaged object with the same fields.
     */
    override fun clone(): MidiNote2 = MidiNote(id, startTime, channel, noteNumber, duration, top)

    /**
     * Leaves out channel, top and id's source, and is only for logs.
     */
    override fun toString() = "MidiNote(id=$id, startTime=$startTime, noteNumber=$noteNumber, duration=$duration)"
}

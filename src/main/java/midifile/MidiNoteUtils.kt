package midifile

import pl.weldevo.pianos.room.midi.MidiNote

/**
 * The input order is kept, with no sorting or renumbering here.
 */
object MidiNoteUtils {
    /**
     * The paired notes (note-ons that got a duration from their note-off) as Room notes; events
     * without a note are dropped.
     */
    fun process(notes: List<MidiNote2?>): List<MidiNote> =
        notes.filterNotNull().map { MidiNote(it.id, it.startTime, it.channel, it.noteNumber, it.duration, it.top) }
}

package midifile

/**
 * A note of a song: start and duration in the song's time unit (MIDI ticks for files, milliseconds
 * for recorded songs), MIDI note number 21..108 for the 88 keys.
 */
interface MidiNote2 {
    var id: Int
    var startTime: Int
    var channel: Int
    var noteNumber: Int
    var duration: Int
    var top: Boolean

    fun clone(): MidiNote2

    /**
     * sortedWith is stable, so notes with the same start and key keep their order.
     */
    companion object {
        /**
         * Song order: by start time, then lower notes first.
         */
        val MIDI_NOTE_COMPARATOR: Comparator<MidiNote2> = compareBy({ it.startTime }, { it.noteNumber })
    }
}

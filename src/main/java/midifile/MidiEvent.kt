package midifile

/**
 * One channel event of a track at an absolute tick; a note-on carries its note once the matching
 * note-off has given it a duration.
 */
class MidiEvent(val tick: Long, val status: Int, val data1: Int, val data2: Int) {
    /**
     * MidiTrack sets this when the matching note-off closes this note-on.
     */
    internal var paired: MidiNote2? = null

    fun getNote(): MidiNote2? = paired
}

package midi

import pl.weldevo.pianos.room.midi.MidiNote

/**
 * What the keyboard shows of the player: notes sounding (or, in lessons, the key to press next),
 * the range of the song's notes, and a reset of all keys.
 */
interface MidiEventListener {
    fun onReset()
    fun onNoteOn(midiNote: MidiNote)
    /**
     * The lowest and highest note numbers. MidiPlayer sends them only for songs with notes.
     */
    fun onRangeChanged(minMidiNo: Int, maxMidiNo: Int)
    fun onNoteOff(midiNote: MidiNote)
}

package midifile

import java.io.IOException

/**
 * Thrown for bytes that are not a standard MIDI file; an IOException, as reading the asset may fail.
 */
class MidiFileException(message: String) : IOException(message)

package midifile

/**
 * A standard MIDI file (format 0 or 1) read from its bytes: header, tracks, and the first tempo
 * (default 120 bpm) for converting ticks to milliseconds.
 */
class MidiFile(bytes: ByteArray, val name: String) {
    private val tracks = ArrayList<MidiTrack>()
    private val division: Int
    private var tempo = 0

    val events: List<MidiEvent> get() = tracks.flatMap { it.events }

    init {
        fun int(at: Int, size: Int): Int =
            (0 until size).fold(0) { value, i -> value shl 8 or (bytes[at + i].toInt() and 0xFF) }
        fun chunk(at: Int): String = String(bytes, at, 4, Charsets.US_ASCII)

        if (bytes.size < 14 || chunk(0) != "MThd") throw MidiFileException("$name is not a MIDI file")
        division = int(12, 2)
        // A set top bit means SMPTE timing. A division of 0 would make ticksPerMs 0.
        if (division == 0 || division and 0x8000 != 0) throw MidiFileException("$name: unsupported time division")
        // Skips the header by its stated length. Chunks other than MTrk are skipped too.
        var p = 8 + int(4, 4)
        while (p + 8 <= bytes.size) {
            val end = p + 8 + int(p + 4, 4)
            if (end > bytes.size) throw MidiFileException("$name: chunk past the end of the file")
            // Only the first tempo event, across all tracks, is kept.
            if (chunk(p) == "MTrk") tracks.add(MidiTrack(bytes, p + 8, end) { if (tempo == 0) tempo = it })
            p = end
        }
        // 500000 microseconds per quarter note is 120 bpm.
        if (tempo == 0) tempo = 500000
    }

    /**
     * Ticks per millisecond: ticks per quarter note over milliseconds per quarter note, e.g.
     * 480 ticks at 120 bpm give 0.96.
     */
    fun ticksPerMs(): Double = division * 1000.0 / tempo

    /**
     * 0 when the file has no tracks.
     */
    fun lengthTicks(): Long = tracks.maxOfOrNull { it.lengthTicks } ?: 0L

    fun tracks(): List<MidiTrack> = tracks
}

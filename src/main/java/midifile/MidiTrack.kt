/*
 * Parses one track chunk in a single pass into channel events and paired notes. MidiFile builds
 * one track per MTrk chunk and passes a callback that keeps only the first tempo. Ticks are
 * absolute, summed from the delta times. Notes still open at the end are closed at the last tick,
 * and lengthTicks is that last tick.
 */
package midifile

import pl.weldevo.pianos.room.midi.MidiNote

/**
 * One MTrk chunk: delta times, running status, meta and sysex events skipped (a tempo meta event is
 * passed to [onTempo]); each note-on (velocity > 0) is paired with the next note-off (or note-on
 * with velocity 0) of the same channel and key.
 */
class MidiTrack internal constructor(data: ByteArray, start: Int, end: Int, onTempo: (Int) -> Unit) {
    val events = ArrayList<MidiEvent>()
    var lengthTicks = 0L
        private set

    init {
        var p = start
        fun next(): Int = if (p < end) data[p++].toInt() and 0xFF else throw MidiFileException("Track ends inside an event")
        fun varLength(): Int {
            var value = 0
            do {
                val b = next()
                // Each byte adds 7 bits, and a set high bit means more bytes follow; 0x81 0x00
                // gives 128.
                value = value shl 7 or (b and 0x7F)
            } while (b and 0x80 != 0)
            return value
        }

        // Open note-ons with their start tick, keyed by channel times 128 plus key, so channel 1
        // key 60 gives 188. A second note-on for the same key closes the first.
        val open = HashMap<Int, Pair<MidiEvent, Long>>()
        var tick = 0L
        var status = 0
        var count = 0
        fun close(key: Int, at: Long) {
            val (on, from) = open.remove(key) ?: return
            on.paired = MidiNote(count++, from.toInt(), on.status and 0x0F, on.data1, (at - from).toInt())
        }
        while (p < end) {
            tick += varLength()
            // A data byte (high bit clear) reuses the last status. Meta and sysex events reset it
            // to 0, so a data byte right after them throws.
            if (data[p].toInt() and 0x80 != 0) status = next()
            else if (status == 0) throw MidiFileException("Running status without a status byte")
            when (status) {
                0xFF -> {
                    val type = next()
                    val length = varLength()
                    if (type == 0x51 && length == 3) onTempo(next() shl 16 or (next() shl 8) or next())
                    else p += length
                    status = 0
                }
                0xF0, 0xF7 -> {
                    p += varLength()
                    status = 0
                }
                else -> {
                    val command = status and 0xF0
                    val data1 = next()
                    // Program change and channel pressure carry one data byte; every other channel
                    // message carries two.
                    val data2 = if (command == 0xC0 || command == 0xD0) 0 else next()
                    val event = MidiEvent(tick, status, data1, data2)
                    events.add(event)
                    val key = (status and 0x0F) * 128 + data1
                    if (command == 0x80 || command == 0x90) close(key, tick)
                    if (command == 0x90 && data2 > 0) open[key] = event to tick
                }
            }
        }
        open.keys.toList().forEach { close(it, tick) }
        lengthTicks = tick
    }

    fun notes(): List<MidiNote2> = events.mapNotNull { it.getNote() }.sortedWith(MidiNote2.MIDI_NOTE_COMPARATOR)
}

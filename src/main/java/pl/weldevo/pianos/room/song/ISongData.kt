/*
 * Common contract for stored songs: notes, length, id, a numeric type tag and language-dependent
 * names. The shared timeString getter turns lengthSeconds into the time that each implementation
 * puts inside its full name.
 */
package pl.weldevo.pianos.room.song

import androidx.annotation.Keep
import androidx.room.Ignore
import pl.weldevo.pianos.room.midi.MidiNote
import java.util.Locale
import java.util.concurrent.TimeUnit

@Keep
interface ISongData {
    @get:Ignore
    val midiNotes: List<MidiNote>

    @get:Ignore
    val title: String

    // Song length formatted as "mm:ss"
    @get:Ignore
    val timeString: String
        get() {
            // For example, 125 seconds gives 2 minutes and 5 left over, so "02:05". Minute counts
            // over two digits widen the text rather than being cut.
            val minutes = TimeUnit.SECONDS.toMinutes(lengthSeconds.toLong())
            return String.format(
                Locale.US,
                "%02d:%02d",
                minutes,
                lengthSeconds - minutes * 60
            )
        }

    val id: Int

    @get:Ignore
    val songType: Int

    val lengthSeconds: Int

    fun getTitle(languageCode: String): String

    fun getFullName(languageCode: String): String
}

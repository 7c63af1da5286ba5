package pl.weldevo.pianos.room.song

import androidx.annotation.Keep
import pl.weldevo.pianos.room.midi.MidiNote

@Keep
data class UserSongData(
    override var id: Int = 0,
    override var title: String = "",
    override var midiNotes: List<MidiNote> = listOf(),
    var isShared: Boolean = false,
) : ISongData {

    override val songType: Int = 2

    /**
     * Computed once at construction, so reassigning midiNotes later leaves it stale; integer
     * division rounds down, so a last startTime of 2500 gives 3.
     */
    override val lengthSeconds = if (midiNotes.isEmpty()) 0 else 1 + midiNotes.last().startTime / PULSES_IN_SECOND

    override fun getFullName(languageCode: String) = String.format("%s(%s)", title, timeString)

    override fun getTitle(languageCode: String) = title

    companion object {
        private const val PULSES_IN_SECOND = 1000
    }
}

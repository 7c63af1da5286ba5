/*
 * Room entity for a MIDI song keyed by an explicit id, holding English and Polish composer and
 * title, note data, length and the best star score earned. The language code picks which pair
 * forms the title and full name, and game results only ever raise the stored score.
 */
package pl.weldevo.pianos.room.song

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import pl.weldevo.pianos.game.GameSongScore
import pl.weldevo.pianos.room.midi.MidiNote
import pl.weldevo.pianos.room.settings.SettingsData
import kotlin.math.max

@Keep
@Entity(tableName = MidiSongData.TABLE_NAME)
data class MidiSongData(
    @PrimaryKey
    @ColumnInfo(name = ID)
    override var id: Int = 0,

    override var midiNotes: List<MidiNote> = emptyList(),

    var midiFileName: String = "",
    var composerEn: String = "",
    var titleEn: String = "",
    var composerPl: String = "",
    var titlePl: String = "",

    override var lengthSeconds: Int = 0,

    var lengthNotes: Int = 0,
    var bestStarsScore: Int = 0,
    var pulsesPerMs: Double = 1.0
) : ISongData {
    companion object {
        const val TABLE_NAME = "midi_songs"
        const val ID = "id"
        private const val TITLE_FORMAT = "%s - %s(%s)"

        const val JSON_PATH = "songs_list.json"
    }

    @Ignore
    override val songType: Int = 0
    /**
     * Copied from titleEn when the object is built, so later changes to titleEn do not update it;
     * getTitle reads the fields directly instead.
     */
    @Ignore
    override val title: String = titleEn
    private val defaultPlaylistTitle: String
        /**
         * For example, "Chopin", "Nocturne" and 210 seconds give "Chopin - Nocturne(03:30)".
         */
        @Ignore get() = String.format(TITLE_FORMAT, composerEn, titleEn, timeString)

    override fun getFullName(languageCode: String): String {
        return if (languageCode == SettingsData.POLISH_CODE) {
            String.format(TITLE_FORMAT, composerPl, titlePl, timeString)
        } else {
            defaultPlaylistTitle
        }
    }

    fun updateGameScore(gameSongScore: GameSongScore) {
        with(gameSongScore) {
            // Keeps the higher of the two scores, so a worse game never lowers the record; only
            // this object's field changes.
            bestStarsScore =
                max(bestStarsScore, starsScore)
        }
    }

    override fun getTitle(languageCode: String) =
        if (languageCode == SettingsData.POLISH_CODE)
            titlePl
        else
            titleEn
}

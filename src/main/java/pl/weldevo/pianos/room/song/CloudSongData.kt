package pl.weldevo.pianos.room.song

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import pl.weldevo.pianos.room.midi.MidiNote

@Keep
@Entity(tableName = CloudSongData.TABLE_NAME)
data class CloudSongData(
    @PrimaryKey(autoGenerate = true)
    override var id: Int = 0,

    var userName: String = "",
    override var title: String = "",
    override val midiNotes: List<MidiNote> = emptyList(),
    override val lengthSeconds: Int = 0,

    @ColumnInfo
    var isLiked: Boolean = false,
    @ColumnInfo
    var isAdded: Boolean = false,
    @ColumnInfo
    var likesCount: Int = 0,
    @ColumnInfo
    var deleted: Boolean = false,
    @ColumnInfo
    var createdAt: Long = 0L
) : ISongData {
    companion object {
        const val TABLE_NAME = "cloud_songs"
    }

    /**
     * Not stored; 1 marks this song type, while MidiSongData uses 0.
     */
    @Ignore
    override val songType: Int = 1

    override fun getFullName(languageCode: String): String {
        // An empty userName falls back to the title. For example, userName "", title "Etude" and
        // 75 seconds give "Etude(01:15)", with no space before the bracket.
        val userNameModified = if (userName.isEmpty())
            title
        else
            userName
        return String.format("%s(%s)", userNameModified, timeString)
    }

    override fun getTitle(languageCode: String) = title
}

/*
 * Room DAO inserting a MIDI song, replacing any row with its key.
 */
package songs

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import pl.weldevo.pianos.room.song.MidiSongData

@Dao
interface SongDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(song: MidiSongData)
}

/*
 * Implements SongDao over a RoomDatabase. insert binds one MidiSongData into an INSERT OR REPLACE
 * statement and runs it inside a transaction, so a song whose id is already stored overwrites that
 * row.
 */
package pl.weldevo.pianos.room.song

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import pl.weldevo.pianos.room.Converters
import songs.SongDao

/**
 * Written by hand in the place of Room's generated SongDao_Impl.
 */
class SongDaoImpl(private val db: RoomDatabase) : SongDao {
    private val converters = Converters()
    private val insertionAdapter = object : EntityInsertionAdapter<MidiSongData>(db) {
        // Eleven columns and eleven placeholders; bind below fills them in this order.
        override fun createQuery() = "INSERT OR REPLACE INTO `midi_songs` (`id`,`midiNotes`,`midiFileName`," +
                "`composerEn`,`titleEn`,`composerPl`,`titlePl`,`lengthSeconds`,`lengthNotes`,`bestStarsScore`," +
                "`pulsesPerMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: MidiSongData) {
            statement.bindLong(1, entity.id.toLong())
            // All of the notes go into one JSON text through Converters.
            statement.bindString(2, converters.fromMidiNotes(entity.midiNotes))
            statement.bindString(3, entity.midiFileName)
            statement.bindString(4, entity.composerEn)
            statement.bindString(5, entity.titleEn)
            statement.bindString(6, entity.composerPl)
            statement.bindString(7, entity.titlePl)
            // The Int counts are widened to long, and pulsesPerMs is bound as a double.
            statement.bindLong(8, entity.lengthSeconds.toLong())
            statement.bindLong(9, entity.lengthNotes.toLong())
            statement.bindLong(10, entity.bestStarsScore.toLong())
            statement.bindDouble(11, entity.pulsesPerMs)
        }
    }

    override fun insert(song: MidiSongData) = db.runInTransaction(Runnable { insertionAdapter.insert(song) })

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

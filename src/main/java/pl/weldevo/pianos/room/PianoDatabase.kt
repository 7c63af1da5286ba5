/*
 * A Room database of cloud songs, MIDI songs and settings, kept as one lazily built instance per
 * process. When Room first creates the database file, a callback passes that instance to
 * initDatabase. On a single background thread, initDatabase reads a JSON song list from the assets
 * and turns each song's MIDI asset into sorted notes. It then inserts each song, and the settings
 * returned by SettingsReader, through separately launched coroutines, so the inserts finish in no
 * fixed order.
 */
package pl.weldevo.pianos.room

import android.content.Context
import android.content.res.AssetFileDescriptor
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import config.SettingsReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import midifile.MidiFile
import midifile.MidiNote2
import midifile.MidiNoteUtils
import pl.weldevo.pianos.room.settings.SettingsDao
import pl.weldevo.pianos.room.settings.SettingsData
import pl.weldevo.pianos.room.song.CloudSongData
import pl.weldevo.pianos.room.song.MidiSongData
import songs.SongDao

@Database(entities = [CloudSongData::class, MidiSongData::class, SettingsData::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class PianoDatabase : RoomDatabase() {

    abstract val songDao: SongDao
    abstract val settingsDao: SettingsDao

    companion object {
        @Volatile
        private var INSTANCE: PianoDatabase? = null
        /**
         * With one thread, the seeding work from a callback runs in submission order, off the
         * thread that opened the database.
         */
        private val executor = Executors.newSingleThreadExecutor()

        fun getDatabase(context: Context): PianoDatabase {
            // The lock is skipped once INSTANCE is set. The second check inside synchronized stops
            // two racing threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): PianoDatabase {
            // The builder gets the application context, so the singleton does not keep an Activity
            // alive. The database file is named "Database".
            val database = Room.databaseBuilder(
                context.applicationContext,
                PianoDatabase::class.java,
                "Database"
            )
                .addCallback(DatabaseCreateCallback(context))
                .build()
            return database
        }

        // Fills a freshly created database with the bundled songs and settings.
        private class DatabaseCreateCallback(
            private val context: Context
        ) : RoomDatabase.Callback() {

            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // Room opens the database lazily, after getDatabase has stored INSTANCE, so this
                // inner call returns that instance.
                initDatabase(getDatabase(context), context)
            }
        }

        private fun initDatabase(database: PianoDatabase, context: Context) {
            Logger.log("database = [$database], context = [$context]")
            // The work is queued rather than run inline, so onCreate returns at once and Room can
            // finish opening the database before the inserts begin.
            executor.execute {
                loadXmlData(context, database)

                val settings = SettingsReader.readSettings(context)
                Logger.log("%s", settings)
                // This coroutine is not tied to any lifecycle, and the executor thread does not
                // wait for it to finish.
                GlobalScope.launch {
                    database.settingsDao.insert(settings)
                }
            }
        }

        /**
         * The TypeToken carries the generic List type, which is erased at runtime. An IOException
         * gives an empty list, so no songs are seeded.
         */
        private fun readSongList(context: Context): List<MidiSongData> {
            return try {
                val inputStream = context.assets.open(MidiSongData.JSON_PATH)
                val reader = InputStreamReader(inputStream)
                reader.use { Gson().fromJson<List<MidiSongData>>(
                    it,
                    object : TypeToken<List<MidiSongData>>() {}.type
                ) }
            } catch (e: IOException) {
                e.printStackTrace()
                listOf()
            }
        }

        private fun loadXmlData(context: Context, database: PianoDatabase) {
            val songs: List<MidiSongData> = readSongList(context)
            songs.forEach() { songData ->
                try {
                    // Songs whose MIDI asset cannot be opened are skipped.
                    val fd: AssetFileDescriptor = context.assets.openFd(getMidiPath(songData))
                    // The descriptor only probes that the asset exists and is closed at once; the
                    // bytes are read again below.
                    fd.close()
                    val events = openMidiFile(songData.midiFileName, context).events
                    // Each event is mapped to a note and passed through MidiNoteUtils.process. The
                    // result is sorted with MIDI_NOTE_COMPARATOR and stored on songData before the
                    // insert.
                    songData.midiNotes = MidiNoteUtils.process(events.map { it.getNote() }.toList())
                        .sortedWith(MidiNote2.MIDI_NOTE_COMPARATOR)
                    Logger.log("%s", songData)
                    GlobalScope.launch {
                        database.songDao.insert(songData)
                    }
                } catch (e: IOException) {
                    Logger.logError(e)
                }
            }
        }

        /**
         * For midiFileName "song1" this gives "midis/song1.mid", the same path that openMidiFile
         * builds.
         */
        private fun getMidiPath(data: MidiSongData): String {
            return "midis/" + data.midiFileName + ".mid"
        }

        private fun openMidiFile(fileName: String, context: Context): MidiFile {
            return readAssetBytes("midis/$fileName.mid", context)
        }

        /**
         * The whole asset is copied in chunks of up to 1024 bytes. The byte array and the path are
         * then handed to MidiFile.
         */
        private fun readAssetBytes(path: String, context: Context): MidiFile {
            val inputStream = context.assets.open(path)
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var read: Int
            while (true) {
                read = inputStream.read(buffer, 0, buffer.size)
                // read returns -1 only at the end of the stream.
                if (read < 0) break
                outputStream.write(buffer, 0, read)
            }
            val output = outputStream.toByteArray()
            inputStream.close()
            return MidiFile(output, path)
        }
    }
}

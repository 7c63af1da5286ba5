/*
 * Checks playlist rules under Robolectric without opening screens: AdsList row layout for every
 * size from 0 to 200, likes formatting, refreshing a cloud song in Realm from a server body, the
 * remembered last song of each type, and names by language. The tests use the application's
 * repository and its Realm directly. until() polls the main looper for work that lands later.
 */
package pl.weldevo.pianos

import android.os.Looper
import android.view.View
import android.widget.AdapterView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.weldevo.pianos.midi.MidiNote
import pl.weldevo.pianos.net.CloudSongBody
import pl.weldevo.pianos.playlist.AdsList
import pl.weldevo.pianos.repository.*
import java.time.Duration

/** Playlist rules: ad rows, likes text, cloud refresh, last song, names per language. */
@RunWith(RobolectricTestRunner::class)
class PlaylistRulesTest {
    private val repo get() = PianoApplication.oldRepositoryModule

    private fun until(what: String, cond: () -> Boolean) {
        // At most 300 tries of 50 ms looper time and 10 ms of real sleep each.
        repeat(300) { if (cond()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        assertTrue(what, cond())
    }

    @Test fun adRowsAt3ThenEvery16AndEverySongOnceInOrder() {
        for (n in 0..200) {
            val songs = (1..n).map { UserSongData().apply { title = "s$it" } }
            // An anonymous subclass with an empty onItemClick, so clicks do nothing.
            val list = object : AdsList(RuntimeEnvironment.getApplication(), 0) {
                override fun onItemClick(p: AdapterView<*>?, v: View?, position: Int, id: Long) {}
            }
            list.addAll(songs)
            val rows = (0 until list.count).map { list.getItem(it) }
            // Dropping the null ad rows leaves exactly the songs in their original order, so each
            // song appears once.
            assertEquals("n=$n", songs, rows.filterNotNull())
            // A row holds an ad, a null item, exactly when its index mod 16 is 3: row 19 is an ad,
            // while row 18 and row 20 hold songs.
            rows.forEachIndexed { i, song -> assertEquals("n=$n row $i", i % 16 == 3, song == null) }
        }
    }

    @Test fun likesStringShortensThousands() {
        // 1999 gives "1.9k", so thousands are cut to one decimal place rather than rounded.
        assertEquals(listOf("999", "1.0k", "1.9k", "12.3k"), listOf(999, 1000, 1999, 12345).map(Utils::getLikesString))
    }

    @Test fun refreshSongIfNeededStoresThenUpdatesTheCloudSong() {
        // Queries Realm again on each call, so it sees later writes.
        val stored = { repo.realm.where(CloudSongData::class.java).equalTo("id", 700).findFirst() }
        repo.refreshSongIfNeeded(CloudSongBody(700, "Fresh", 30, "[]", likesCount = 1, createdAt = 100))
        until("stored") { stored()?.title == "Fresh" }
        // The same id with new fields updates the stored song instead of being skipped.
        repo.refreshSongIfNeeded(CloudSongBody(700, "Fresh v2", 31, "[]", isDeleted = true, likesCount = 4, createdAt = 200))
        until("updated") { stored()?.title == "Fresh v2" }
        // Every field comes from the second body: length 31, likes 4, created 200, deleted.
        stored()!!.run { assertEquals(listOf(31, 4, 200L, true), listOf(lengthSeconds, likesCount, createdAt, isDeleted)) }
    }

    @Test fun lastSongIsKeptPerSongType() {
        val realm = repo.realm
        realm.executeTransaction {
            it.insertOrUpdate(CloudSongData().apply { id = 801; title = "Cloud last" })
            it.insertOrUpdate(MidiSongData().apply { id = 802; titleEn = "Midi last"; midiFileName = "ode_to_joy" })
        }
        val user = Utils.createNewUserFile(listOf(MidiNote(startTime = 10)), realm, "User last")
        val cloud = realm.where(CloudSongData::class.java).equalTo("id", 801).findFirst()!!
        val midi = realm.where(MidiSongData::class.java).equalTo("id", 802).findFirst()!!
        // Cloud comes again after the other two types, so the last song must follow the most
        // recent save even when that type was saved before.
        for (song in listOf(cloud, user, midi, cloud)) {
            repo.saveSelectedMidiFile(song)
            val last = repo.getLastMidiSongData()
            assertEquals(song.classType to song.getTitle("en"), last.classType to last.getTitle("en"))
        }
    }

    @Test fun namesFollowTheLanguage() {
        val midi = MidiSongData().apply { composerEn = "Bach"; titleEn = "Minuet"; composerPl = "Bach PL"; titlePl = "Menuet" }
        // For "de" and "fr" the English fields are used.
        assertEquals(listOf("Bach - Minuet", "Bach PL - Menuet", "Bach - Minuet"), listOf("en", "pl", "de").map(midi::getFullName))
        assertEquals(listOf("Minuet", "Menuet", "Minuet"), listOf("en", "pl", "fr").map(midi::getTitle))
        val cloud = CloudSongData().apply { title = "Tune" }
        assertEquals("Tune", cloud.getFullName("pl"))
        cloud.userName = "Ann"
        // Once a user name is set, the full name is just that name, without the title.
        assertEquals("Ann", cloud.getFullName("en"))
    }
}

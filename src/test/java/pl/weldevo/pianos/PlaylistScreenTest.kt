/*
 * End-to-end Robolectric tests of the playlist screen, reached from the piano screen's Songs
 * button. They cover my collection, users' songs served by a local CloudSongsServer, ad rows, the
 * no-ads button and the tabs. The server starts lazily once and puts its URL into a system
 * property, so openSongs reads server.url before building the activity. Fixtures write into the
 * repository's Realm or onto the server, then until() polls the main looper while background work
 * finishes. Rows are built through the adapter's getView, so they can be inspected even when the
 * list is not laid out.
 */
package pl.weldevo.pianos

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import billing.AppServices
import consent.ConsentInfo
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.dialog.EditTextDialog
import pl.weldevo.pianos.midi.MidiNote
import pl.weldevo.pianos.net.CloudSongsServer
import pl.weldevo.pianos.piano.PianoFragment
import pl.weldevo.pianos.net.UserSongDraftBody
import pl.weldevo.pianos.playlist.*
import pl.weldevo.pianos.repository.*
import pl.weldevo.pianos.room.settings.SettingsData
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The playlist through the screens: piano → Songs → my collection / users' songs (cloud stand-in server). */
@RunWith(RobolectricTestRunner::class)
class PlaylistScreenTest {
    companion object {
        // Started before the repository's first network call (the app reads the URL once).
        val server by lazy { CloudSongsServer().start().also { System.setProperty(OldRepositoryModule.API_BASE_URL_SETTING, it.url) } }
        /**
         * One C4 note starting at 0 and lasting 300, as a JSON note list.
         */
        const val NOTES = """[{"noteNumber":60,"startTime":0,"duration":300}]"""
    }

    private lateinit var activity: PianoActivity
    private val repo get() = PianoApplication.oldRepositoryModule

    /**
     * Resets the purchase and consent state after each test, so the next one starts unpaid with no
     * consent answer.
     */
    @After fun unpaid() { AppServices.setNoAdsBought(false); ConsentInfo.personalizedAds = null }

    private fun until(what: String, cond: () -> Boolean) {
        // At most 400 tries of 50 ms looper time, with 10 ms of real sleep between them.
        repeat(400) { if (cond()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        assertTrue(what, cond())
    }

    private fun screen(): Fragment? = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
        .childFragmentManager.fragments.firstOrNull()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Starts the app, runs [fixtures] once the piano screen shows, then presses "Songs". */
    private fun openSongs(fixtures: () -> Unit = {}): PlaylistFragment {
        // Reading the URL starts the server and sets the property before the app can make a
        // network call.
        server.url
        activity = Robolectric.buildActivity(PianoActivity::class.java).setup().get()
        until("piano screen") { (screen() as? PianoFragment)?.view != null }
        fixtures()
        screen()!!.requireView().findViewById<View>(R.id.playlistsButton).performClick()
        until("songs screen") { (screen() as? PlaylistFragment)?.playlistListView?.adapter != null }
        return screen() as PlaylistFragment
    }

    private val PlaylistFragment.list get() = playlistListView.adapter as AdsList
    /**
     * Each call builds a fresh row from the adapter with no view to reuse.
     */
    private fun PlaylistFragment.row(pos: Int): View = list.getView(pos, null, playlistListView)
    /**
     * Null when no row has that English title; ad rows have a null item and never match.
     */
    private fun PlaylistFragment.pos(title: String) = (0 until list.count).firstOrNull { list.getItem(it)?.getTitle("en") == title }
    /**
     * Waits for the row to appear, then builds its view.
     */
    private fun PlaylistFragment.rowOf(title: String): View { until("row $title") { pos(title) != null }; return row(pos(title)!!) }
    /**
     * The given titles in list order, with all other rows left out.
     */
    private fun PlaylistFragment.order(vararg titles: String) =
        (0 until list.count).mapNotNull { list.getItem(it)?.getTitle("en") }.filter { it in titles }
    private fun PlaylistFragment.cloudTab() { cloudListTitleTextView.performClick(); until("cloud list") { playlistListView.adapter is CloudAdsList } }

    /** A user's recording as the recorder saves it (stored, then selected). */
    private fun userSong(title: String) =
        PianoApplication.gameController.select(Utils.createNewUserFile(listOf(MidiNote(startTime = 4000, noteNumber = 60)), repo.realm, title))

    /**
     * 75 seconds shows as 01:15 in the row.
     */
    private fun cloudSong(id: Int, title: String, likes: Int = 0, createdAt: Long = 0, added: Boolean = false) = repo.realm.executeTransaction {
        it.insertOrUpdate(CloudSongData().apply { this.id = id; this.title = title; lengthSeconds = 75; likesCount = likes; this.createdAt = createdAt; isAdded = added })
    }

    /**
     * Sends a POST with no body and returns only the response code.
     */
    private fun post(path: String) = (URL(server.url + path).openConnection() as HttpURLConnection).run { requestMethod = "POST"; responseCode }

    private fun setLanguage(code: String) =
        Thread { PianoApplication.settingsDao.updateSettings(SettingsData(languageCode = code)) }.run { start(); join() }

    // 1 My collection

    @Test fun myCollectionListsUserAddedCloudAndBundledSongsInCurrentLanguageWithTime() {
        val f = openSongs { cloudSong(901, "Added hit", added = true); userSong("My tune") }
        // Ad positions are skipped, so each string is a song's title and time.
        val rows = (0 until f.list.count).filterNot(f.list::isAddPosition).map { f.row(it) }
            .map { it.text(R.id.songTitleTextView) + " " + it.text(R.id.songTimeTextView) }
        val mine = rows.indexOf("My tune 00:05"); val added = rows.indexOf("Added hit 01:15")
        val bundled = rows.indexOf("L. van Beethoven - Ode to Joy 00:09")
        // User songs come before added cloud songs, and both come before bundled songs.
        assertTrue(rows.toString(), mine in 0 until added && added < bundled && rows.size >= 6)
        try {
            setLanguage("pl")
            until("Polish titles") { f.rowOf("Ode to Joy").text(R.id.songTitleTextView) == "L. van Beethoven - Oda do radości" }
        } finally { setLanguage("en") }
    }

    @Test fun choosingASongReturnsToThePianoShowsItAndStartsLessons() {
        ConsentInfo.personalizedAds = false  // declined in the consent form
        val f = openSongs()
        val pos = f.pos("Minuet in G")!!
        f.playlistListView.performItemClick(f.row(pos), pos, 0)
        until("piano screen") { screen() is PianoFragment }
        val piano = screen()!!.requireView()
        until("song shown") { piano.text(R.id.titleText) == "Minuet in G" }
        until("lessons started") { piano.findViewById<CompoundButton>(R.id.lessonsSwitch).isChecked }
        val adRequests = ShadowLog.getLogsForTag("Piano").map { it.msg }.filter { "personalizedAdsOn" in it }
        // At least one personalized-ads call was logged, and every one of them ended with [false].
        assertTrue(adRequests.toString(), adRequests.isNotEmpty() && adRequests.all { it.endsWith("[false]") })
    }

    @Test fun userSongIsRenamedThroughTheDialogWhichRefusesAnEmptyName() {
        val f = openSongs { userSong("Draft tune") }
        f.rowOf("Draft tune").findViewById<View>(R.id.renameButton).performClick()
        until("rename dialog") { activity.supportFragmentManager.fragments.any { it is EditTextDialog && it.view != null } }
        val dialog = activity.supportFragmentManager.fragments.first { it is EditTextDialog } as EditTextDialog
        dialog.editTextView!!.text = ""
        dialog.secondButton!!.performClick()
        assertEquals("The name cannot be empty", dialog.dialogTextView!!.text.toString())
        // An empty name leaves the dialog open and shows the error.
        assertTrue(dialog.isAdded)
        dialog.editTextView!!.text = "Renamed tune"
        dialog.secondButton!!.performClick()
        until("renamed row") { f.pos("Renamed tune") != null && f.pos("Draft tune") == null }
        assertTrue(repo.getPlaylistFiles().any { it.getTitle("en") == "Renamed tune" })
    }

    @Test fun userSongIsDeleted() {
        val f = openSongs { userSong("Doomed tune") }
        f.rowOf("Doomed tune").findViewById<View>(R.id.deleteButton).performClick()
        until("row gone") { f.pos("Doomed tune") == null }
        assertTrue(repo.getPlaylistFiles().none { it.getTitle("en") == "Doomed tune" })
    }

    @Test fun sharedUserSongGoesToTheServerAndStaysAsAnAddedCloudSong() {
        val f = openSongs { userSong("Shared tune") }
        f.rowOf("Shared tune").findViewById<View>(R.id.shareSongButton).performClick()
        // After sharing, the row with this title holds a CloudSongData.
        until("cloud copy in my collection") { f.pos("Shared tune")?.let { f.list.getItem(it) } is CloudSongData }
        // Rows for cloud songs hide the rename button.
        assertEquals(View.GONE, f.rowOf("Shared tune").findViewById<View>(R.id.renameButton).visibility)
        assertTrue(URL(server.url + "users-songs/search?name=Shared%20tune").readText().contains("Shared tune"))
        // The local user copy is gone after sharing.
        assertTrue(repo.getPlaylistFiles().none { it is UserSongData && it.title == "Shared tune" })
    }

    // 2 Users' songs

    @Test fun usersSongsFollowTheSortSpinner() {
        // Sort B is created over a second after Sort A, so the "new" order can tell them apart.
        val a = server.add(UserSongDraftBody("Sort A", NOTES, 3)); Thread.sleep(1100)
        server.add(UserSongDraftBody("Sort B", NOTES, 3))
        // Two likes from two instance ids give Sort A a count of 2.
        post("users-songs/like?id=${a.id}&instance_id=x"); post("users-songs/like?id=${a.id}&instance_id=y")
        val f = openSongs { cloudSong(950, "Sort Old", likes = 5) }  // fetched long ago: not hot
        f.cloudTab()
        // Popular order follows likes: Sort Old 5, Sort A 2, Sort B 0.
        until("popular") { f.order("Sort A", "Sort B", "Sort Old") == listOf("Sort Old", "Sort A", "Sort B") }
        f.sortInfoSpinner.setSelection(1)
        // New order follows creation time, and Sort Old, stored with createdAt 0, comes last.
        until("new") { f.order("Sort A", "Sort B", "Sort Old") == listOf("Sort B", "Sort A", "Sort Old") }
        f.sortInfoSpinner.setSelection(2)
        until("hot") { f.order("Sort A", "Sort B", "Sort Old") == listOf("Sort A", "Sort B") }
    }

    @Test fun searchByNameLoadsTheNextPageAtTheListEnd() {
        val f = openSongs()
        f.cloudTab()
        until("sort spinner shown") { f.sortInfoSpinner.isLaidOut }
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }  // its first selection reloads the list
        repeat(25) { server.add(UserSongDraftBody("Etude $it", NOTES, 3)) }
        f.playlistListView.visibility = View.GONE  // not laid out: only this test's row asks for the next page
        f.searchEditText.setText("etude")
        val etudes = { (0 until f.list.count).count { f.list.getItem(it)?.getTitle("en")?.startsWith("Etude") == true } }
        // A page holds 20 songs.
        until("first page") { etudes() >= 20 }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }  // the page's last songs
        assertEquals(20, etudes())
        // Apart from ad rows the list holds only these 20 songs.
        assertEquals(20, (0 until f.list.count).count { f.list.getItem(it) != null })
        // Building the last row's view requests the next page.
        f.row(f.list.count - 1)
        // The second page brings the remaining 5 songs.
        until("second page") { etudes() == 25 }
    }

    @Test fun likeRaisesTheCountAndShowsTheSongLiked() {
        server.add(UserSongDraftBody("Likeable", NOTES, 3))
        val f = openSongs()
        f.cloudTab()
        assertEquals("0", f.rowOf("Likeable").text(R.id.likesTextView))
        f.rowOf("Likeable").findViewById<View>(R.id.likeSongButton).performClick()
        until("liked") { f.rowOf("Likeable").text(R.id.likesTextView) == "1" }
        // After a like the button is disabled.
        assertFalse(f.rowOf("Likeable").findViewById<View>(R.id.likeSongButton).isEnabled)

        server.add(UserSongDraftBody("Liked on piano", NOTES, 3))
        // The search narrows the list so the new song shows.
        f.searchEditText.setText("liked on")
        val row = f.rowOf("Liked on piano")
        f.playlistListView.performItemClick(row, f.pos("Liked on piano")!!, 0)
        until("piano screen") { screen() is PianoFragment }
        val piano = screen()!!.requireView()
        until("song shown") { piano.text(R.id.titleText) == "Liked on piano" }
        piano.findViewById<View>(R.id.likeButton).performClick()
        until("liked on the piano") { piano.text(R.id.likesCountText) == "1" }
        // A like from the piano screen does not add the song to my collection.
        assertTrue(repo.getPlaylistFiles().none { it.getTitle("en") == "Liked on piano" })
    }

    @Test fun addToSongbookPutsTheSongInMyCollection() {
        server.add(UserSongDraftBody("Keeper", NOTES, 3))
        val f = openSongs()
        f.cloudTab()
        f.rowOf("Keeper").findViewById<View>(R.id.addToSongbookButton).performClick()
        until("add disabled") { !f.rowOf("Keeper").findViewById<View>(R.id.addToSongbookButton).isEnabled }
        f.playlistTitleTextView.performClick()
        until("in my collection") { f.playlistListView.adapter is UserAdsList && f.pos("Keeper") != null }
    }

    @Test fun serverErrorShowsTheInternetErrorToast() {
        // This song exists only in local Realm, so liking it fails on the server.
        val f = openSongs { cloudSong(951, "Gone song") }  // no longer on the server
        f.cloudTab()
        f.rowOf("Gone song").findViewById<View>(R.id.likeSongButton).performClick()
        until("toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.load_songs_internet_error_info) }
        // After the failure the likes count stays at 0.
        assertEquals("0", f.rowOf("Gone song").text(R.id.likesTextView))
    }

    // 3 Ad rows and the no-ads button

    @Test fun adRowsSitAtPosition3AndThenEvery16Rows() {
        // Sixteen filler songs plus the bundled ones make the list long enough to hold two ad
        // rows.
        val f = openSongs { repeat(16) { userSong("Filler $it") } }
        until("long list") { f.list.count >= 22 }
        for (pos in 0..20) {
            // Ad rows are TextViews that show the placeholder text.
            val ad = f.row(pos).let { it is TextView && it.text == activity.getString(R.string.ad_placeholder) }
            // Ads sit at row 3 and 16 rows later at row 19.
            assertEquals("row $pos", pos == 3 || pos == 19, ad)
        }
    }

    @Test fun noAdsButtonStaysWhileUnpaidAndHidesWithAdRowsOncePurchased() {
        val f = openSongs()
        f.noAdsButton.performClick()
        // The button stays visible while the no-ads purchase has not been made.
        until("billing answered") { f.noAdsButton.visibility == View.VISIBLE }
        assertTrue(f.row(3) is TextView)
        AppServices.setNoAdsBought(true)
        until("no-ads state") { f.noAdsButton.visibility == View.INVISIBLE }
        // Once the purchase is made, row 3 holds a song instead of an ad.
        assertFalse(f.row(3) is TextView)
    }

    // 4 Tabs

    @Test fun tabsSwitchListHintAndSortSpinner() {
        val f = openSongs()
        f.cloudTab()
        // The cloud tab shows the users' songs hint and the sort spinner.
        assertEquals(activity.getString(R.string.users_songs), f.searchEditText.hint.toString())
        assertEquals(View.VISIBLE, f.sortInfoSpinner.visibility)
        f.playlistTitleTextView.performClick()
        until("my collection") { f.playlistListView.adapter is UserAdsList }
        assertEquals(activity.getString(R.string.my_collection), f.searchEditText.hint.toString())
        // My collection hides the sort spinner.
        assertEquals(View.GONE, f.sortInfoSpinner.visibility)
    }
}

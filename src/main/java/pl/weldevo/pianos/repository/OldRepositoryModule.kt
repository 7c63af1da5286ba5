/*
 * Keeps a local Realm song catalogue and syncs it with a remote song service. Piano songs are
 * seeded from bundled MIDI assets and a JSON list. Cloud songs are fetched through a
 * Retrofit/RxJava client on the io scheduler, observed on the main thread, and written into Realm
 * by refreshSongIfNeeded inside transactions. The UI reads songs through Realm-backed Flowables
 * that re-emit whenever those writes commit. Both the lazily opened realm and compositeDisposable
 * are shared by every method, and onDestroy ends both, so no method that touches them should run
 * after it.
 */
package pl.weldevo.pianos.repository

import android.annotation.SuppressLint
import android.app.Application
import android.provider.Settings

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import logging.errorLogger

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import io.realm.Case
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.Sort

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import logging.Logger

import midifile.MidiFile

import midi.MidiPlayer

import okhttp3.OkHttpClient

import pl.weldevo.pianos.game.GameSongScore
import pl.weldevo.pianos.midi.MidiNote
import pl.weldevo.pianos.net.CloudSongBody
import pl.weldevo.pianos.net.OldRestApi
import pl.weldevo.pianos.net.UserSongDraftBody
import pl.weldevo.pianos.playlist.ISongData

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import songfilter.MidiSongFilter

/**
 * A single instance per injection graph owns the Realm and the network subscriptions, so callers
 * share one realm and one disposable set.
 */
@Singleton
class OldRepositoryModule @Inject constructor(private val application: Application) {

    companion object {
        private const val API_BASE_URL = "https://piano-songs.example/api/v1/"
        /**
         * System property that overrides the server address, e.g. a local stand-in server.
         */
        const val API_BASE_URL_SETTING = "pianos.api.url"
        /**
         * 2 * 60 = 120 seconds: refreshSongs skips any refresh that comes sooner than this after
         * the stored timestamp.
         */
        private const val INIT_REFRESH_SONGS_MIN_TIME_SECONDS = 2 * 60
        /**
         * 7 * 24 * 60 * 60 = 604800 seconds; it is the hot-songs window and the back-dated age of
         * a newly created UserData.
         */
        private const val WEEK_IN_SECONDS = 7 * 24 * 60 * 60
        /**
         * Search pages hold 20 songs, while plain listing in getSongs(page) asks for 50.
         */
        private const val SONGS_PER_PAGE_SEARCH = 20
        /**
         * Used in seconds for both the read and the connect timeout.
         */
        private const val TIMEOUT = 25
        private const val MS_IN_SECOND = 1000
        /**
         * Response header carrying the number of pages; when it is missing, pagesCount falls back
         * so the page count becomes 0.
         */
        private const val X_PAGINATION_PAGE_COUNT = "X-Pagination-Page-Count"
        private const val EXPORT = "export"
        /**
         * Asset paths are built as MIDI_PATH + SLASH + name + MID_SUFFIX, e.g. "song" becomes
         * "midis/song.mid".
         */
        const val MID_SUFFIX = ".mid"
        const val SLASH = "/"
        const val MIDI_PATH = "midis"
    }


    /**
     * Built on first network use; the base URL is read from the system property at that moment, so
     * setting the property afterwards has no effect on this instance.
     */
    private val oldRestApi: OldRestApi by lazy {
        val unit = TimeUnit.SECONDS
        val client = OkHttpClient.Builder()
                .readTimeout(TIMEOUT.toLong(), unit)
                .connectTimeout(TIMEOUT.toLong(), unit)
                .build()

        val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty(API_BASE_URL_SETTING, API_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()

        retrofit.create(OldRestApi::class.java)
    }

    private val compositeDisposable = CompositeDisposable()
    /**
     * Opened on first access, after the default configuration with schema version 3 and Migration
     * is installed. Realm instances are confined to the thread that opened them, so every use of
     * realm here must happen on that thread; the Rx chains observe on the main thread before they
     * write.
     */
    val realm: Realm by lazy {
        Realm.init(application)
        val config = RealmConfiguration.Builder().schemaVersion(3).migration(Migration()).build()
        Realm.setDefaultConfiguration(config)
        Realm.getDefaultInstance()
    }

    /**
     * The id sent with likes is the device's Android id, the same on every launch.
     */
    private val androidId = "" + Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
    /**
     * The anonymous TypeToken subclass keeps the List<MidiNote> element type that erasure would
     * drop, so Gson serialises each element as a MidiNote.
     */
    private val midiNotesType = object : TypeToken<List<MidiNote>>() {}.type

    init {
        createRestApi()
    }

    // The REST client is created lazily by oldRestApi.
    private fun createRestApi() {
    }

    @SuppressLint("CheckResult")
    private fun exportMidis() {
        // The !! throws if the asset manager returns null for the folder.
        val fileList = application.assets.list(EXPORT)!!
        for (fileName in fileList) {
            val midiFile = readMidiFile("$EXPORT/$fileName")
            // Drops the last four characters whatever they are, e.g. "tune.mid" becomes "tune".
            val songName = fileName.substring(0, fileName.length - MID_SUFFIX.length)
            if (midiFile != null) {
                // blockingGet holds the calling thread until every note of the file has been
                // collected.
                val midiNotes2 = MidiPlayer.getMidiNotes(midiFile).toList().blockingGet()
                val ticksPerMs = midiFile.ticksPerMs()
                for (midiNote in midiNotes2) {
                    // Converts the start from ticks to milliseconds: 960 ticks at 0.96 ticks/ms
                    // gives 1000.
                    midiNote.startTime = (midiNote.startTime / ticksPerMs).toInt()
                }
                val file = Utils.createTmpUserFile(midiNotes2, songName)
                // Each file is uploaded as its own request; failures are only logged.
                shareSong(file).subscribe({}, errorLogger("RepositoryModule.exportMidis: "))
            }
        }
    }

    fun addSongToUserList(cloudSongData: CloudSongData) {
        // The change is stored only if cloudSongData is a managed object of this realm; it is
        // written by the synchronous transaction.
        realm.executeTransaction { realm -> cloudSongData.isAdded = true }
    }

    /**
     * Writes the given asset songs in one background transaction, then calls onLoaded.
     */
    private fun insertAssetsMidis(onLoaded: () -> Unit, assetsMidis: List<MidiSongData>) {
        realm.executeTransactionAsync({ bgRealm ->
            for (midiSongData in assetsMidis) {
                try {
                    // Opening and closing a descriptor just tests that the asset exists; a missing
                    // file throws IOException, is logged, and only that song is skipped.
                    application.assets.openFd(getAssetsPath(midiSongData)).close()
                    if (MidiSongFilter.shouldInsert(midiSongData)) {
                        bgRealm.insertOrUpdate(midiSongData)
                    }
                } catch (e: IOException) {
                    Logger.log(e, "GameController.GameController%s", midiSongData)
                }

            }
        }, {
            // The callback runs on the calling thread once the transaction has committed.
            onLoaded()
        })
    }

    /**
     * Seeds from assets only when the combined playlist is empty, so a single user song, added
     * cloud song or stored MIDI song prevents seeding; otherwise onLoaded runs at once on the
     * caller's thread.
     */
    fun loadMidiFiles(onLoaded: () -> Unit = {}) {
        val localMidis = getPlaylistFiles()
        if (localMidis.isEmpty()) {
            val assetsMidis = loadSongsData()
            insertAssetsMidis(onLoaded, assetsMidis)
        } else {
            onLoaded()
        }
    }

    fun loadMidiData() {
        val songsData = ArrayList<MidiSongData>()
        for (midiSongData in loadSongsData()) {
            try {
                application.assets.openFd(getAssetsPath(midiSongData)).close()
                val fileName = midiSongData.midiFileName
                val midiFile = getMidiFile(fileName)

                // Ticks divided by ticks per ms gives milliseconds, then whole seconds plus one:
                // 9600 ticks at 0.96 ticks/ms is 10000 ms, so 10 + 1 = 11.
                midiSongData.lengthSeconds = (midiFile.lengthTicks() / midiFile.ticksPerMs()).toInt() / 1000 + 1

                var notesCount = 0
                // The note count is the sum over all tracks.
                for (midiTrack in midiFile.tracks()) {
                    notesCount += midiTrack.notes().size
                }
                midiSongData.lengthNotes = notesCount
                songsData.add(midiSongData)

            } catch (e: IOException) {
                Logger.log(e, "GameController.GameController%s", midiSongData)
            }

        }

        Gson().toJson(songsData)
    }

    private fun getAssetsPath(midiSongData: MidiSongData): String {
        return MIDI_PATH + SLASH + midiSongData.midiFileName + MID_SUFFIX
    }

    /**
     * fileName is the bare song name, without folder or suffix.
     */
    fun getMidiFile(fileName: String): MidiFile {
        return readMidiFile(MIDI_PATH + SLASH + fileName + MID_SUFFIX)
    }

    fun saveSelectedMidiFile(midiSongData: ISongData) {
        val userData = getUserData(realm)
        // executeTransaction runs synchronously on realm itself, so the managed userData fetched
        // above can be changed inside it.
        realm.executeTransaction { bgRealm ->
            userData.lastSong = midiSongData
            bgRealm.insertOrUpdate(userData)
        }

    }

    fun init() {
        refreshSongs()
    }

    /**
     * Falls back to the first entry of the asset JSON list, which must be non-empty. The async
     * insert has not committed when this returns, so the fallback is the unmanaged object parsed
     * from JSON.
     */
    fun getLastMidiSongData(): ISongData {
        val userData = getUserData(realm)
        var song = userData.lastSong
        if (song == null) {
            val songsData = loadSongsData()

            insertAssetsMidis({ }, songsData)

            song = songsData[0]
        }
        return song
    }

    private fun readMidiFile(fileName: String): MidiFile {
        val input = application.assets.open(fileName)
        val bos = ByteArrayOutputStream()
        val buf = ByteArray(1024)
        // Copies the asset in 1024-byte chunks until read returns a negative count at end of
        // stream.
        while (true) {
            val count = input.read(buf, 0, buf.size)
            if (count < 0)
                break
            bos.write(buf, 0, count)
        }
        val buffer = bos.toByteArray()
        input.close()
        return MidiFile(buffer, fileName)
    }


    /**
     * Order matters to the playlist: user songs first, then added cloud songs, then stored MIDI
     * songs.
     */
    fun getPlaylistFiles(): ArrayList<ISongData> {
        val localMidis = realm.where(MidiSongData::class.java).findAll()
        val userSongs = realm.where(UserSongData::class.java).findAll()
        val cloudSongs = getAddedSongs()

        val playlistsFiles = ArrayList<ISongData>()
        playlistsFiles.addAll(userSongs)
        playlistsFiles.addAll(cloudSongs)
        playlistsFiles.addAll(localMidis)
        return playlistsFiles
    }

    /**
     * Live query: non-deleted songs whose title contains the text in any case, most liked first
     * and ties by title; it re-emits after each commit that changes the results.
     */
    fun searchSongs(searchText: CharSequence): Flowable<RealmResults<CloudSongData>> {
        return realm.where(CloudSongData::class.java)
                .equalTo("deleted", false)
                .contains("title", searchText.toString(), Case.INSENSITIVE)
                .sort("likesCount", Sort.DESCENDING, "title", Sort.ASCENDING)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getNewSongs(): Flowable<RealmResults<CloudSongData>> {
        return realm.where(CloudSongData::class.java)
                .equalTo("deleted", false)
                .sort("createdAt", Sort.DESCENDING)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Like getSongs, but limited to songs created within the last week, e.g. at time 1000000 the
     * limit is 1000000 - 604800 = 395200.
     */
    fun getHotSongs(): Flowable<RealmResults<CloudSongData>> {
        return realm.where(CloudSongData::class.java)
                .equalTo("deleted", false)
                .greaterThanOrEqualTo("createdAt", getHotSongsTimeLimit())
                .sort("likesCount", Sort.DESCENDING, "title", Sort.ASCENDING)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * An IOException gives an empty list; Gson parse errors are not caught here and reach the
     * caller.
     */
    private fun loadSongsData(): List<MidiSongData> {
        try {
            val reader = InputStreamReader(application.assets.open(MidiSongData.JSON_PATH))
            val type = object : TypeToken<List<MidiSongData>>() {}.type
            return reader.use { Gson().fromJson(it, type) }
        } catch (e: IOException) {
            e.printStackTrace()
            return emptyList()
        }

    }

    fun getSongs(): Flowable<RealmResults<CloudSongData>> {
        return realm.where(CloudSongData::class.java)
                .equalTo("deleted", false)
                .sort("likesCount", Sort.DESCENDING, "title", Sort.ASCENDING)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each response first publishes its page count, then its songs are split up and each one is
     * written in its own async transaction. The returned subject does not replay, so a subscriber
     * only sees counts published after it subscribes.
     */
    fun refreshSongs(searchText: CharSequence, cloudPage: Int, onError: Consumer<in Throwable>): PublishSubject<Int> {
        val pageCountSubject = PublishSubject.create<Int>()
        val observable = searchSongs(searchText.toString(), cloudPage)
                .doOnNext { response -> onPaginationResponse(pageCountSubject, response) }
                .map { response -> response.body() }
                .flatMap { Flowable.fromIterable(it) }
                .takeWhile { deletedSongInfo -> !compositeDisposable.isDisposed }
                .subscribe({
                    refreshSongIfNeeded(it)
                }, onError)
        compositeDisposable.add(observable)
        return pageCountSubject
    }

    /**
     * Public entry for a single song body; the write happens on Realm's background thread.
     */
    fun refreshSongIfNeeded(songBody: CloudSongBody) {
        realm.executeTransactionAsync({ bgRealm -> refreshSongIfNeeded(songBody, bgRealm) })
    }

    /**
     * Unlike the search variant, the whole page is written in one async transaction.
     */
    fun refreshSongs(cloudPage: Int, onError: Consumer<in Throwable>): PublishSubject<Int> {
        val pageCountSubject = PublishSubject.create<Int>()
        val observable = getSongs(cloudPage)
                .doOnNext { response -> onPaginationResponse(pageCountSubject, response) }
                .map { response -> response.body() }
                .takeWhile { deletedSongInfo -> !compositeDisposable.isDisposed }
                .subscribe({
                    if (it != null) {
                        refreshSongsIfNeeded(it)
                    }
                }, onError)
        compositeDisposable.add(observable)
        return pageCountSubject
    }

    /**
     * A header that cannot be parsed as an integer is printed and reported as 0 pages, so the
     * subject always gets one value per response.
     */
    private fun onPaginationResponse(pageCountSubject: PublishSubject<Int>, response: Response<List<CloudSongBody>>) {
        var pageCount: Int
        try {
            pageCount = Integer.parseInt(pagesCount(response))
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            pageCount = 0
        }

        pageCountSubject.onNext(pageCount)
    }


    private fun pagesCount(response: Response<List<CloudSongBody>>): String {
        return response.headers().get(X_PAGINATION_PAGE_COUNT) ?: "0"
    }

    /**
     * Requests 50 songs per page.
     */
    private fun getSongs(page: Int): Flowable<Response<List<CloudSongBody>>> {
        return oldRestApi.getCloudSongs(page, 50)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun searchSongs(name: String, page: Int): Flowable<Response<List<CloudSongBody>>> {
        return oldRestApi.getCloudSongs(name, page, SONGS_PER_PAGE_SEARCH)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun getSong(id: Int): Flowable<CloudSongBody> {
        return oldRestApi.getCloudSong(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun likeSong(cloudSongData: CloudSongData): Flowable<CloudSongBody> {
        return likeSong(cloudSongData.id)
    }

    /**
     * The device's Android id goes with each like.
     */
    private fun likeSong(songId: Int): Flowable<CloudSongBody> {
        return oldRestApi.likeSong(songId, androidId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Does nothing when no stored MIDI song has the score's song id.
     */
    fun updateGameScore(gameSongScore: GameSongScore) {
        val song = realm.where(MidiSongData::class.java).equalTo("id", gameSongScore.midiSongDataId).findFirst()
        if (song != null) {
            realm.executeTransaction { bgRealm -> song.updateGameScore(gameSongScore) }
        }
    }

    fun shareUserSongData(userSongData: UserSongData): Flowable<CloudSongBody> {
        return shareSong(userSongData)
    }

    /**
     * getMidiNotes is called once here for the count and again by getMidiNotesString for the JSON
     * text. getUserData may start its own transaction, so this must not run inside one.
     */
    private fun shareSong(userSongData: UserSongData): Flowable<CloudSongBody> {
        val body = UserSongDraftBody()
        body.name = userSongData.title
        body.midiNotes = getMidiNotesString(userSongData)
        body.duration = userSongData.lengthSeconds
        body.notesCount = userSongData.getMidiNotes(this).size
        body.messagingToken = getUserData(realm).userToken ?: ""
        return oldRestApi.shareSong(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * All steps share one transaction: the cloud song is upserted and marked added, the local user
     * song with the same id is deleted, and the callback runs. A callback exception is printed and
     * swallowed, so the transaction still commits.
     */
    fun onSongShared(cloudSongBody: CloudSongBody, successCallback: Consumer<CloudSongData>, userSongData: UserSongData) {
        realm.executeTransaction { bgRealm ->
            refreshSongIfNeeded(cloudSongBody, bgRealm)
            val songData = getCloudSong(cloudSongBody, bgRealm)
            songData?.isAdded = true
            val userSongs = bgRealm.where(UserSongData::class.java).equalTo("id", userSongData.id).findAll()
            userSongs.deleteAllFromRealm()
            try {
                successCallback.accept(songData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getMidiNotesString(userSongData: UserSongData): String {
        return Gson().toJson(userSongData.getMidiNotes(this), midiNotesType)
    }


    private fun refreshSongs() {
        val userData = getUserData(realm)
        val lastRefresh = userData.lastRefreshTimestampSeconds
        // A stored timestamp of 0 marks the first refresh, which fetches hot songs only when no
        // cloud song is stored yet.
        val init = lastRefresh == 0L
        if (init) {
            realm.executeTransaction { bgRealm -> userData.lastRefreshTimestampSeconds = getTimestampSeconds() }
            refreshListsIfEmpty()
        } else {
            val deltaTime = getTimestampSeconds() - lastRefresh
            // E.g. a last refresh 100 seconds ago is under 120, so nothing is fetched and the
            // timestamp is left unchanged.
            if (deltaTime < INIT_REFRESH_SONGS_MIN_TIME_SECONDS) {
                return
            }
            realm.executeTransaction { bgRealm -> userData.lastRefreshTimestampSeconds = getTimestampSeconds() }
            refreshAddedSongs()
        }
    }

    /**
     * Fetches each added song separately and upserts each result in its own async transaction.
     */
    private fun refreshAddedSongs() {
        val songs = getAddedSongs()
        for (cloudSongData in songs) {
            compositeDisposable.add(getSong(cloudSongData.id)
                    .subscribe({ songBody -> refreshSongIfNeeded(songBody) }, errorLogger("RepositoryModule.refreshAddedSongs: ")))
        }
    }

    private fun refreshListsIfEmpty() {
        val results = realm.where(CloudSongData::class.java).findAll()
        if (results.size <= 0) {
            refreshHotSongs { throwable -> Logger.log(throwable, "RepositoryModule.refreshListsIfEmpty") }
        }
    }


    private fun getAddedSongs(): RealmResults<CloudSongData> {
        return realm.where(CloudSongData::class.java).equalTo("isAdded", true).findAll()
    }

    /**
     * Fetches the server's new songs and upserts them all in one async transaction; the takeWhile
     * stops delivery once onDestroy has disposed the set.
     */
    fun refreshNewSongs(onError: Consumer<in Throwable>) {
        compositeDisposable.add(oldRestApi.getNewCloudSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile { songBodies -> !compositeDisposable.isDisposed }
                .subscribe({ songBodies -> refreshSongsIfNeeded(songBodies) }, onError))
    }


    fun refreshHotSongs(onError: Consumer<in Throwable>) {
        compositeDisposable.add(oldRestApi.getHotCloudSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile { songBodies -> !compositeDisposable.isDisposed }
                .subscribe({ songBodies -> refreshSongsIfNeeded(songBodies) }, onError))
    }

    private fun getHotSongsTimeLimit(): Long {
        return getTimestampSeconds() - WEEK_IN_SECONDS
    }

    private fun getTimestampSeconds(): Long {
        return System.currentTimeMillis() / MS_IN_SECOND
    }

    /**
     * All bodies are written in one background transaction; an empty list commits without changes.
     */
    private fun refreshSongsIfNeeded(songBodies: List<CloudSongBody>) {
        realm.executeTransactionAsync { bgRealm ->
            for (songBody in songBodies) {
                refreshSongIfNeeded(songBody, bgRealm)
            }
        }
    }

    /**
     * Must run inside a transaction on bgRealm. A stored song is a managed object, so each
     * assignment is saved by the transaction itself; the flag only triggers insertOrUpdate, which
     * a new, unmanaged CloudSongData always gets.
     */
    private fun refreshSongIfNeeded(songBody: CloudSongBody, bgRealm: Realm) {
        var song: CloudSongData? = getCloudSong(songBody, bgRealm)

        var songDataUpdated = false
        if (song == null) {
            song = CloudSongData()
            song.id = songBody.id
            songDataUpdated = true
        }
        if (song.title != songBody.name) {
            song.title = songBody.name
            songDataUpdated = true
        }
        if (song.lengthSeconds != songBody.duration) {
            song.lengthSeconds = songBody.duration
            songDataUpdated = true
        }
        if (song.midiNotes != songBody.midiNotes) {
            song.midiNotes = songBody.midiNotes
        }
        if (song.isDeleted != songBody.isDeleted) {
            song.isDeleted = songBody.isDeleted
            songDataUpdated = true
        }
        if (song.likesCount != songBody.likesCount) {
            song.likesCount = songBody.likesCount
            songDataUpdated = true
        }


        if (song.createdAt != songBody.createdAt) {
            song.createdAt = songBody.createdAt
            songDataUpdated = true
        }
        if (songDataUpdated) {
            bgRealm.insertOrUpdate(song)
        }
    }

    private fun getCloudSong(cloudSongBody: CloudSongBody, realm: Realm): CloudSongData? {
        return realm.where(CloudSongData::class.java).equalTo("id", cloudSongBody.id).findFirst()
    }

    /**
     * Does nothing when no stored cloud song has the body's id.
     */
    fun setLiked(songBody: CloudSongBody) {
        realm.executeTransaction { bgRealm ->
            val songData = getCloudSong(songBody, bgRealm)
            songData?.isLiked = true
        }
    }

    /**
     * The realm is closed before the subscriptions are disposed, and a later use of realm would
     * find it closed.
     */
    fun onDestroy() {
        realm.close()
        compositeDisposable.dispose()
    }

    /**
     * Only a UserSongData with the same id is deleted; its note objects are removed first, since
     * deleting the song alone would leave them in the realm.
     */
    fun remove(songPlaylistItem: ISongData) {
        if (!songPlaylistItem.isValid) {
            return
        }
        realm.executeTransaction { bgRealm ->
            val songData = bgRealm.where(UserSongData::class.java).equalTo("id", songPlaylistItem.id).findFirst()
            if (songData != null && songData.isValid) {
                songData.midiNotes.deleteAllFromRealm()
                songData.deleteFromRealm()
            }
        }
    }

    /**
     * When no row exists, it starts a transaction on the given realm, so it must not be called
     * while a transaction is open there.
     */
    fun getUserData(realm: Realm): UserData {
        var userData: UserData? = realm.where(UserData::class.java).findFirst()
        if (userData == null) {
            userData = UserData()
            // A fresh UserData counts as refreshed a week ago, so the first refreshSongs refreshes
            // the added songs; it is never treated as an initial refresh.
            userData.lastRefreshTimestampSeconds = getTimestampSeconds() - WEEK_IN_SECONDS
            realm.executeTransaction { realm.insertOrUpdate(userData) }
            // The stored row is returned, so changes made to it in later transactions are kept.
            userData = realm.where(UserData::class.java).findFirst()
        }
        return userData
    }

    /**
     * Unlike the one-argument setLiked, this also raises the local likes count by one and hands
     * the song to the callback inside the transaction, and only if the song is stored.
     */
    fun setLiked(songBody: CloudSongBody, callback: (ISongData) -> Unit) {
        realm.executeTransaction { bgRealm ->
            val songData = getCloudSong(songBody, bgRealm)
            if (songData != null) {
                songData.isLiked = true
                songData.likesCount=songData.likesCount+1
                callback(songData)
            }
        }
    }
}

package pl.weldevo.pianos.game

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import ads.RewardedAd
import io.reactivex.functions.Consumer
import javax.inject.Inject
import javax.inject.Singleton
import listeners.MidiPlayerListener
import midi.MidiPlayer
import pl.weldevo.pianos.playlist.ISongData
import pl.weldevo.pianos.repository.CloudSongData
import pl.weldevo.pianos.repository.MidiSongData
import pl.weldevo.pianos.repository.OldRepositoryModule
import pl.weldevo.pianos.repository.UserSongData
import recorder.Recorder

/**
 * The current song and the song-list actions: loads songs into the player with their score, keeps
 * the repository in step and tells the listener.
 */
@Singleton
class GameController @Inject constructor(
    val oldRepositoryModule: OldRepositoryModule,
    private val midiPlayer: MidiPlayer,
    recorder: Recorder
) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: MidiPlayerListener? = null
    private var onSongRefresh: () -> Unit = {}
    private var currentSong: ISongData? = null
    private var adsDisabled = false
    private val rewardedAd = RewardedAd()

    init {
        // A saved recording becomes the current song through select.
        recorder.onSaved = ::select
    }

    fun setListener(listener: MidiPlayerListener) {
        this.listener = listener
    }

    /**
     * [block] runs whenever the song list changed, first once the bundled songs are in the repository.
     */
    fun setOnSongRefresh(block: () -> Unit) {
        onSongRefresh = block
        // The callback is posted to the main looper, so block runs there.
        oldRepositoryModule.loadMidiFiles { handler.post(block) }
        oldRepositoryModule.init()
    }

    /**
     * Reports the last selected song (the first bundled one at first), loading it if none is loaded.
     */
    fun refresh() {
        val song = oldRepositoryModule.getLastMidiSongData()
        // The song is loaded only the first time. Later calls only report it.
        if (currentSong == null) load(song)
        listener?.onCurrentSongRefreshed(song)
    }

    fun select(song: ISongData) {
        oldRepositoryModule.saveSelectedMidiFile(song)
        load(song)
        listener?.onCurrentSongRefreshed(song)
        onSongRefresh()
    }

    fun rename(song: ISongData, newName: String) {
        // Realm objects change only inside a transaction.
        oldRepositoryModule.realm.executeTransaction { song.setTitle(newName) }
        // The list refreshes even when the renamed song is not the current one.
        if (song == currentSong) listener?.onCurrentSongRefreshed(song)
        onSongRefresh()
    }

    fun loadMidi(song: MidiSongData) {
        currentSong = song
        val midiFile = oldRepositoryModule.getMidiFile(song.midiFileName)
        // blockingGet waits for the whole note list. The file's own ticksPerMs converts its ticks.
        midiPlayer.setNotes(MidiPlayer.getMidiNotes(midiFile).toList().blockingGet(), midiFile.ticksPerMs(), GameSongScore(song))
    }

    private fun load(song: ISongData) {
        // classType 0 is a bundled MIDI song, whose notes are read from its file.
        if (song.classType == 0) return loadMidi(song as MidiSongData)
        currentSong = song
        // Other songs keep milliseconds, so setNotes uses the default ticksPerMs and builds the
        // score from the notes.
        midiPlayer.setNotes(song.getMidiNotes(oldRepositoryModule))
    }

    /** Adds a cloud song to the user's songbook. */
    fun importCloudSong(song: CloudSongData, onDone: () -> Unit) {
        oldRepositoryModule.addSongToUserList(song)
        // onDone runs as soon as addSongToUserList returns.
        onDone()
    }

    /** Adds a cloud song to the songbook and makes it the current song. */
    fun addCloudSong(song: CloudSongData, onDone: (ISongData) -> Unit) {
        oldRepositoryModule.addSongToUserList(song)
        // select stores, loads and reports the song and refreshes the list before onDone.
        select(song)
        onDone(song)
    }

    /**
     * Uploads a user's song; the server's copy replaces it in the songbook.
     */
    @SuppressLint("CheckResult")
    fun shareSong(song: ISongData, callback: (ISongData, CloudSongData) -> Unit) {
        // Songs other than user songs return without calling callback.
        if (song !is UserSongData) return
        // The subscription is not kept, and errors go to onPlaybackError.
        oldRepositoryModule.shareUserSongData(song).subscribe({ body ->
            oldRepositoryModule.onSongShared(body, Consumer { callback(song, it) }, song)
            onSongRefresh()
        }, { listener?.onPlaybackError(it) })
    }

    fun setAdsDisabled(disabled: Boolean) {
        adsDisabled = disabled
    }

    fun areAdsDisabled(): Boolean = adsDisabled

    fun rewardedAdLoaded(): RewardedAd = rewardedAd

    fun gameDialogs(): GameDialogs = GameDialogs()

    /**
     * The follow-up after a finished game: the rewarded-ad offer, made only when an ad is filled.
     * The ad network's stand-in never fills, so nothing is shown and the result is false.
     */
    class GameDialogs {
        fun show(onResult: (Boolean) -> Unit) = onResult(false)
    }
}

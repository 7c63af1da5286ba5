/*
 * Callbacks from MidiPlayer and GameController to the screen, plus requests the screen serves for
 * other code, such as strings, dialogs, error display and cloud list refreshes. MidiPlayer reports
 * time, stop, score, lesson end and sound errors here. At the end of a lesson it calls
 * onScoreUpdated, onLessonsEnded and onGameFinished, in that order.
 */
package listeners

import ads.RewardedAd
import pl.weldevo.pianos.dialog.CustomDialog
import pl.weldevo.pianos.game.GameSongScore
import pl.weldevo.pianos.piano.PianoMode
import pl.weldevo.pianos.player.ErrorActions
import pl.weldevo.pianos.playlist.ISongData
import pl.weldevo.pianos.playlist.PlaylistType
import pl.weldevo.pianos.repository.CloudSongData

/**
 * The screen side of the player and the game controller (implemented by MainViewModel).
 */
interface MidiPlayerListener {
    var rewardedAd: RewardedAd

    fun onLessonsEnded()
    fun onScoreUpdated(gameSongScore: GameSongScore)
    fun onCurrentSongRefreshed(songData: ISongData)
    fun onSongRenamed(userData: ISongData, newName: String)
    fun onGameFinished(gameSongScore: GameSongScore)
    fun onSongSelected(songPlaylistItem: ISongData)
    fun onTimeUpdated(timeMillis: Long)
    fun onSongFromCloud(cloudSongData: CloudSongData)
    /**
     * Receives failures of GameController's cloud share and of CloudAdsList's list refreshes and
     * likes.
     */
    fun onPlaybackError(throwable: Throwable)
    fun onPlaybackStopped()
    fun showCongratulationsClosed()
    fun setPlaylistState(playlistState: PlaylistType)
    fun shareSong(userSongData: ISongData, callback: (ISongData, CloudSongData) -> Unit)
    fun onSongChosen(item: ISongData)
    fun setPianoMode(pianoMode: PianoMode)
    fun refreshNewSongs(function: (Throwable) -> Unit)
    fun refreshHotSongs(function: (Throwable) -> Unit)
    fun showDialog(customDialog: CustomDialog)
    fun getString(stringId: Int): String
    fun onFilePicked(cloudSongData: CloudSongData, callback: (ISongData) -> Unit)
    fun showError(action: ErrorActions)
    /**
     * Gets the MIDI note number whose sound failed; if this stops the player, its tick loop sees
     * the reset position and returns.
     */
    fun onSoundError(soundId: Int)
}

/*
 * Drives the piano screen. It registers itself as listener of the MIDI player, recorder and game
 * controller, and turns their callbacks into LiveData values and one-off view events for the UI. A
 * private PianoState field holds the current play state and piano mode. Mode and play-state
 * changes go through updatePianoState, and the button handlers read that field synchronously to
 * pick a branch. Lesson-affecting actions first ask the player whether lessons are active and, if
 * so, raise a confirmation dialog instead. Text is resolved through a context that follows the
 * saved language setting.
 */
package pl.weldevo.pianos

import ads.RewardedAd
import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import dialogs.DialogFactory
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.MidiPlayerListener
import locale.LocaleContextWrapper
import logging.Logger
import midi.MidiPlayer
import pl.weldevo.pianos.dialog.CustomDialog
import pl.weldevo.pianos.game.GameController
import pl.weldevo.pianos.game.GameSongScore
import pl.weldevo.pianos.piano.PianoMode
import pl.weldevo.pianos.piano.PianoState
import pl.weldevo.pianos.player.ErrorActions
import pl.weldevo.pianos.player.PlayState
import pl.weldevo.pianos.player.SoundsManager
import pl.weldevo.pianos.playlist.ISongData
import pl.weldevo.pianos.playlist.PlaylistType
import pl.weldevo.pianos.repository.CloudSongData
import pl.weldevo.pianos.repository.MidiSongData
import pl.weldevo.pianos.repository.State
import pl.weldevo.pianos.room.settings.SettingsDao
import recorder.Recorder
import recorder.RecorderListener
import utils.EventChannel
import utils.EventFlow
import utils.asLiveData
import utils.combineWith
import utils.filterNotNull
import utils.launchInScope
import utils.launchWithContext
import java.util.Locale
import pl.weldevo.pianolessons.R

/**
 * All collaborators come in through the constructor, and construction already starts sound loading
 * and listener registration.
 */
class MainViewModel @Inject constructor(
    private val application: Application,
    private val soundsManager: SoundsManager,
    private val midiPlayer: MidiPlayer,
    private val recorder: Recorder,
    private val gameController: GameController,
    private val settingsDao: SettingsDao
) : ViewModel(), MidiPlayerListener, RecorderListener {

    /**
     * Callers only read the flow; sending stays private, through the channel below.
     */
    val eventFlow: EventFlow<ViewEvent> get() = events
    private val events = EventChannel<ViewEvent>()

    /**
     * Each dialog passed to showDialog lands here for the view to display.
     */
    val dialogLiveData: LiveData<CustomDialog> get() = dialog.asLiveData()
    private val dialog = MutableLiveData<CustomDialog>()

    val gameScoreLiveData: LiveData<GameSongScore> get() = gameScore.asLiveData()
    private val gameScore = MutableLiveData<GameSongScore>()

    /**
     * The pianoState field is the value branches read, because postValue delivers later;
     * pianoStateData only mirrors it for observers.
     */
    val pianoStateLiveData: LiveData<PianoState> get() = pianoStateData.asLiveData()
    private var pianoState = PianoState()
    private val pianoStateData = MutableLiveData(pianoState)

    val playlistFilesLiveData: LiveData<List<ISongData>> get() = playlistFiles.asLiveData()
    private val playlistFiles = MutableLiveData<List<ISongData>>()

    val playlistStateLiveData: LiveData<PlaylistType> get() = playlistState.asLiveData()
    /**
     * The playlist view starts on the user's own songs.
     */
    private val playlistState = MutableLiveData(PlaylistType.USER)

    /**
     * Written only by onCurrentSongRefreshed, which several import and selection paths call.
     */
    private val selectedSong = MutableLiveData<ISongData>()

    val timeMillisLiveData: LiveData<Long> get() = timeMillis.asLiveData()
    private val timeMillis = MutableLiveData<Long>()

    val progressLiveData: LiveData<Int> get() = progress.asLiveData()
    /**
     * Fed by onTimeUpdated with the player time narrowed to Int, unlike timeMillis, which keeps
     * the Long from onTimeChanged.
     */
    private val progress = MutableLiveData(0)

    private val loadingState = MutableLiveData<State<Unit>>()

    /**
     * Pairs the selected song, once it is valid, with the language code from settings; the getter
     * builds a new chain on each read, so observers should read it once.
     */
    val selectedSongInfo: LiveData<Pair<ISongData, String>>
        get() = selectedSong.asLiveData().filterNotNull { it.isValid() }.combineWith(
            settingsDao.getSettings().map { it.languageCode }
        )

    val loadState: LiveData<State<Unit>> get() = loadingState

    /**
     * Set by initRewardedAd; as a lateinit property, reading it before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var rewardedAd: RewardedAd
    /**
     * Replaced by a locale-wrapped context whenever settings arrive non-null, so strings fetched
     * before the first settings emission use the application's own locale.
     */
    private var customContext: Context = application

    /**
     * Sound loading is started before listeners are attached, and the settings collector runs for
     * as long as the view model scope lives.
     */
    init {
        loadSounds()
        midiPlayer.setListener(this)
        gameController.setListener(this)
        recorder.setListener(this)
        gameController.setOnSongRefresh {
            launchInScope {
                // This refresh path keeps only valid files, while setPlaylistState and
                // onSongFromCloud post the repository list as returned.
                playlistFiles.postValue(gameController.oldRepositoryModule.getPlaylistFiles().filter { file -> file.isValid() })
                gameController.refresh()
            }
        }
        launchInScope {
            settingsDao.observe().collect { settings ->
                if (settings != null) customContext = LocaleContextWrapper.wrap(application, Locale(settings.languageCode))
            }
        }
        Logger.log("()")
    }

    /**
     * The manager is initialised on the calling thread with the application context; only the
     * heavy loading and the readiness wait move to the IO dispatcher.
     */
    private fun loadSounds() {
        Logger.log("()")
        soundsManager.init(application)
        viewModelScope.launch(context = Dispatchers.IO) {
            soundsManager.loadSounds()
            // Loading is posted only after loadSounds() returns on IO, so observers may see no
            // state at all while the initial load runs; success follows once isReady polls true
            // every 100 ms, with no timeout, so a manager that never becomes ready keeps this
            // coroutine alive until the scope is cleared.
            loadingState.postValue(State.loading())
            while (!soundsManager.isReady) {
                delay(100)
            }
            loadingState.postValue(State.success(Unit))
        }
    }

    /**
     * Posts a fresh state straight to observers without touching the pianoState field, so the next
     * updatePianoState posts the field's own copy again.
     */
    fun setLoading() {
        pianoStateData.postValue(PianoState(isLoading = true))
    }

    fun emitAudioError() {
        events.send(ViewEvent.RestartEvent)
    }

    /**
     * Playback is stopped before the dialog appears; closing it tears the sound manager down and
     * rebuilds it on IO in the same init-then-load order as startup, and asks the view to restart.
     */
    private fun showAudioServiceError() {
        midiPlayer.stop()
        showDialog(
            DialogFactory.createInfoDialog(
                title = getString(R.string.audio_service_error_title),
                message = getString(R.string.cant_start_audio_info),
                positiveText = getString(R.string.ok_text),
                onClose = {
                    launchWithContext {
                        withContext(Dispatchers.IO) {
                            soundsManager.run { onDestroy(); init(application); loadSounds() }
                        }
                    }
                    events.send(ViewEvent.RestartEvent)
                }
            )
        )
    }

    /**
     * Only the play state changes, so the current mode survives; callers that need another mode
     * set it afterwards.
     */
    private fun stopAll() {
        Logger.log("()")
        updatePianoState(playState = PlayState.STOPPED)
        midiPlayer.stop()
    }

    /**
     * Any state other than PLAYING starts playback: from STOPPED or PAUSED, play() runs and the
     * state becomes PLAYING; a second press pauses.
     */
    private fun togglePlayPause() {
        Logger.log("()")
        if (pianoState.playState != PlayState.PLAYING) {
            midiPlayer.play()
            updatePianoState(playState = PlayState.PLAYING)
        } else {
            midiPlayer.pause()
            updatePianoState(playState = PlayState.PAUSED)
        }
    }

    /**
     * When lessons are not running, the mode is switched to PLAY first, so the re-entry into
     * onPlayPressed takes the PLAY branch and toggles playback, because pianoState is updated
     * synchronously.
     */
    private fun resumeLessonMode() {
        Logger.log("()")
        if (midiPlayer.isLessonsActive()) {
            showError(ErrorActions.LessonsInterrupted)
        } else {
            updatePianoState(pianoMode = PianoMode.PLAY)
            onPlayPressed()
        }
    }

    /**
     * Playback is stopped before recording begins, and this happens only when no lesson is
     * running.
     */
    private fun startRecordingFromLessons() {
        Logger.log("()")
        if (midiPlayer.isLessonsActive()) {
            showError(ErrorActions.LessonsInterrupted)
        } else {
            stopAll()
            startRecording()
        }
    }

    fun rateApp() {
        events.send(ViewEvent.RateAppEvent)
    }

    /**
     * The state is posted as RECORDING in RECORD mode before the recorder starts on the player's
     * recording source.
     */
    private fun startRecording() {
        Logger.log("()")
        updatePianoState(playState = PlayState.RECORDING, pianoMode = PianoMode.RECORD)
        recorder.start(midiPlayer.getRecordingSource())
    }

    private fun stopRecording() {
        Logger.log("()")
        recorder.stop()
        updatePianoState(playState = PlayState.STOPPED, pianoMode = PianoMode.PLAY)
    }

    /**
     * An active lesson is never stopped silently; the user confirms through the dialog raised by
     * showError.
     */
    private fun stopLessonMode() {
        Logger.log("()")
        if (midiPlayer.isLessonsActive()) {
            showError(ErrorActions.LessonsInterrupted)
        } else {
            midiPlayer.stop()
            updatePianoState(playState = PlayState.STOPPED, pianoMode = PianoMode.PLAY)
        }
    }

    /**
     * The defaults take the current values, so a caller changes only what it names; copy keeps
     * every other PianoState field.
     */
    private fun updatePianoState(
        playState: PlayState = pianoState.playState,
        pianoMode: PianoMode = pianoState.pianoMode
    ) {
        Logger.log("playState = [$playState], pianoMode = [$pianoMode]")
        pianoState = pianoState.copy(
            playState = playState,
            pianoMode = pianoMode
        )
        pianoStateData.postValue(pianoState)
    }

    override fun onLessonsEnded() {
        events.send(ViewEvent.HideAdsEvent)
    }

    override fun onScoreUpdated(gameSongScore: GameSongScore) {
        gameScore.postValue(gameSongScore)
    }

    override fun onCurrentSongRefreshed(songData: ISongData) {
        selectedSong.postValue(songData)
    }

    override fun onSongRenamed(userData: ISongData, newName: String) {
        gameController.rename(userData, newName)
    }

    /**
     * Worked example: with 3 wrong clicks the message is the congratulation text, a blank line,
     * then the total-errors label, a colon, 3 and a newline; with 0 it ends in the no-errors text
     * plus an exclamation mark.
     */
    override fun onGameFinished(gameSongScore: GameSongScore) {
        Logger.log("gameSongScore = [$gameSongScore]")
        gameScore.postValue(gameSongScore)
        val infoMessage = getString(R.string.congratulation_dialog_text) + "\n\n" +
                if (gameSongScore.userWrongClicks > 0) "${getString(R.string.total_errors)}: ${gameSongScore.userWrongClicks}\n" else "${getString(
                    R.string.no_errors_info
                )}!"
        // Non-lesson scores get a plain dialog that, on close, first asks the view for the game
        // dialog and then restarts lessons; lesson scores are stored in the repository and shown
        // with stars.
        if (!gameSongScore.isLessonsScore) {
            showDialog(
                DialogFactory.createInfoDialog(
                    title = getString(R.string.congratulation_dialog_title),
                    message = infoMessage,
                    positiveText = getString(R.string.ok_text),
                    onClose = {
                        showCongratulationsClosed()
                        startLessons()
                    }
                )
            )
        } else {
            gameController.oldRepositoryModule.updateGameScore(gameSongScore)
            showDialog(
                DialogFactory.createStarsDialog(
                    title = getString(R.string.congratulation_dialog_title),
                    message = infoMessage,
                    score = gameSongScore.starsScore,
                    onClose = {
                        startLessons()
                    }
                )
            )
        }
    }

    override fun onSongSelected(songPlaylistItem: ISongData) {
        gameController.select(songPlaylistItem)
    }

    override fun onTimeUpdated(timeMillis: Long) {
        progress.postValue(timeMillis.toInt())
    }

    /**
     * In PLAY mode, stop ends playback and goes straight back into lessons.
     */
    fun onStopClicked() {
        Logger.log("()")
        when (pianoState.pianoMode) {
            PianoMode.PLAY -> {
                stopAll()
                startLessons()
            }
            PianoMode.LESSONS -> stopLessonMode()
            // In RECORD mode, stop only ends an active recording (back to PLAY); when nothing is
            // recording it switches to lessons instead.
            PianoMode.RECORD -> if (recorder.isRecording()) stopRecording() else startLessons()
        }
    }

    /**
     * This restarts lessons only when the screen is already in lesson mode but the player reports
     * no active lesson.
     */
    fun startLessonsIfIdle() {
        if (pianoState.pianoMode == PianoMode.LESSONS && !midiPlayer.isLessonsActive()) {
            startLessons()
        }
    }

    /**
     * After the controller finishes the import, the song is marked added, made current and the
     * user playlist is reposted.
     */
    override fun onSongFromCloud(cloudSongData: CloudSongData) {
        gameController.importCloudSong(cloudSongData) {
            cloudSongData.isAdded = true
            onCurrentSongRefreshed(cloudSongData)
            playlistFiles.postValue(gameController.oldRepositoryModule.getPlaylistFiles())
        }
    }

    override fun onPlaybackError(throwable: Throwable) {
        events.send(ViewEvent.ShowMessageEvent(R.string.load_songs_internet_error_info))
    }

    override fun onPlaybackStopped() {
        Logger.log("()")
        updatePianoState(playState = PlayState.STOPPED)
    }

    override fun showCongratulationsClosed() {
        events.send(ViewEvent.ShowGameDialogEvent)
    }

    fun initRewardedAd(rewardedAd: RewardedAd) {
        this.rewardedAd = rewardedAd
    }

    fun showGame() {
        events.send(ViewEvent.ShowGameEvent)
    }

    /**
     * The user playlist is reloaded from the repository only when switching to USER; other
     * playlist types just change the posted state.
     */
    override fun setPlaylistState(playlistState: PlaylistType) {
        if (playlistState == PlaylistType.USER) {
            playlistFiles.postValue(gameController.oldRepositoryModule.getPlaylistFiles())
        }
        this.playlistState.postValue(playlistState)
    }

    override fun shareSong(userSongData: ISongData, callback: (ISongData, CloudSongData) -> Unit) {
        gameController.shareSong(userSongData, callback)
    }

    /**
     * Outside lesson mode this ends in PLAY mode, stopped, unless recording is running, in which
     * case the recorder is stopped instead.
     */
    fun setPianoModeIfNotLessons() {
        if (pianoState.pianoMode != PianoMode.LESSONS) {
            togglePlayback()
        }
    }

    /**
     * Every chosen item becomes current, is saved as the selection and then restarts lessons.
     */
    override fun onSongChosen(item: ISongData) {
        Logger.log("item = [$item]")
        onCurrentSongRefreshed(item)
        gameController.oldRepositoryModule.saveSelectedMidiFile(item)
        // class type 0 marks a MIDI file song
        if (item.classType == 0) {
            // Items with class type 0 must be MidiSongData, or the cast throws ClassCastException.
            gameController.loadMidi(item as MidiSongData)
        } else {
            // Other types supply their notes from the repository directly to the player.
            midiPlayer.setNotes(item.getMidiNotes(gameController.oldRepositoryModule))
        }
        startLessons()
    }

    /**
     * Any mode change also resets the play state to STOPPED.
     */
    override fun setPianoMode(pianoMode: PianoMode) {
        updatePianoState(playState = PlayState.STOPPED, pianoMode = pianoMode)
    }

    override fun onError(stringId: Int) {
        events.send(ViewEvent.ShowMessageEvent(stringId))
    }

    override fun onTimeChanged(timeMillis: Long) {
        this.timeMillis.postValue(timeMillis)
    }

    override fun onCleared() {
        // viewModelScope is already cancelled when onCleared runs, so this release never starts:
        // the shared sounds stay loaded for a restarted activity, whose view model loads them
        // before this one is cleared.
        viewModelScope.launch(context = Dispatchers.IO) {
            soundsManager.onDestroy()
        }
        super.onCleared()
    }

    override fun refreshNewSongs(function: (Throwable) -> Unit) {
        // Refresh failures are reported through onPlaybackError, which shows the internet error
        // message.
        gameController.oldRepositoryModule.refreshNewSongs(::onPlaybackError)
    }

    override fun refreshHotSongs(function: (Throwable) -> Unit) {
        gameController.oldRepositoryModule.refreshHotSongs(::onPlaybackError)
    }

    override fun showDialog(customDialog: CustomDialog) {
        dialog.postValue(customDialog)
    }

    /**
     * Resolving through customContext makes dialog and message text follow the language chosen in
     * settings.
     */
    override fun getString(stringId: Int): String {
        return customContext.getString(stringId)
    }

    /**
     * The caller's callback runs after the added song has been made current.
     */
    override fun onFilePicked(cloudSongData: CloudSongData, callback: (ISongData) -> Unit) {
        gameController.addCloudSong(cloudSongData) {
            Logger.log("()")
            onCurrentSongRefreshed(it)
            callback(it)
        }
    }

    /**
     * In RECORD mode the play button ends the recording and returns to PLAY.
     */
    fun onPlayPressed() {
        Logger.log("()")
        when (pianoState.pianoMode) {
            PianoMode.PLAY -> togglePlayPause()
            PianoMode.RECORD -> stopRecording()
            PianoMode.LESSONS -> resumeLessonMode()
        }
    }

    /**
     * In RECORD mode but not recording, for example right after setPianoMode set STOPPED, the
     * button starts a new recording.
     */
    fun onRecordPressed() {
        Logger.log("()")
        when (pianoState.pianoMode) {
            PianoMode.PLAY -> {
                stopAll()
                startRecording()
            }
            PianoMode.RECORD -> {
                when (pianoState.playState) {
                    PlayState.RECORDING -> stopRecording()
                    else -> startRecording()
                }
            }
            PianoMode.LESSONS -> startRecordingFromLessons()
        }
    }

    /**
     * The state switches to LESSONS right away on the main dispatcher, while the player starts
     * only after a 333 ms delay; if the scope is cancelled within that delay, the player never
     * starts.
     */
    fun startLessons() {
        Logger.log("()")
        viewModelScope.launch {
            updatePianoState(playState = PlayState.STOPPED, pianoMode = PianoMode.LESSONS)
            delay(333)
            midiPlayer.startLessons()
        }
    }

    /**
     * Each interruption kind gets its own reaction: a confirmation dialog for lessons, a direct
     * recorder stop for recording, and the classics playlist for empty notes.
     */
    override fun showError(action: ErrorActions) {
        Logger.log("action = [$action]")
        when (action) {
            ErrorActions.LessonsInterrupted -> {
                showDialog(
                    DialogFactory.createQuestionDialog(
                        getString(R.string.stop_learning_title),
                        getString(R.string.stop_learning_text),
                        getString(R.string.cancel),
                        getString(R.string.yes_text),
                        null
                    ) {
                        // Confirming stops the player and goes back to PLAY mode, stopped.
                        midiPlayer.stop()
                        setPianoMode(PianoMode.PLAY)
                    }
                )
            }
            ErrorActions.RecordingInterrupted -> {
                recorder.stop()
            }
            ErrorActions.EmptyNotes -> setPlaylistState(PlaylistType.CLASSICS)
        }
    }

    /**
     * Returns true when the screen ended in PLAY mode, stopped, and false when a dialog was raised
     * or only the recorder was stopped, in which case pianoState is left as it was.
     */
    fun togglePlayback(): Boolean {
        Logger.log("()")
        when (pianoState.playState) {
            PlayState.PLAYING -> {
                // Only a running lesson blocks this; PLAYING in PLAY mode simply stops.
                if (pianoState.pianoMode == PianoMode.LESSONS && midiPlayer.isLessonsActive()) {
                    showError(ErrorActions.LessonsInterrupted)
                    return false
                }
                stopAll()
                setPianoMode(PianoMode.PLAY)
                return true
            }
            PlayState.RECORDING -> {
                showError(ErrorActions.RecordingInterrupted)
                return false
            }
            PlayState.STOPPED, PlayState.PAUSED -> {
                if (pianoState.pianoMode == PianoMode.LESSONS && midiPlayer.isLessonsActive()) {
                    showError(ErrorActions.LessonsInterrupted)
                    return false
                }
                stopAll()
                setPianoMode(PianoMode.PLAY)
                return true
            }
        }
    }

    /**
     * The sound manager gets one more attempt at the failed sound, and the audio service dialog
     * appears only if that attempt returns false.
     */
    override fun onSoundError(soundId: Int) {
        if (!soundsManager.playMidiSound(soundId)) {
            showAudioServiceError()
        }
    }

    fun importCloudSong(data: CloudSongData) {
        gameController.addCloudSong(data, ::onCurrentSongRefreshed)
    }

    /** Likes the shown cloud song on the server, then shows it liked with the raised count. */
    fun likeCloudSong(data: CloudSongData) {
        val repository = gameController.oldRepositoryModule
        // A failed like shows the same internet error message as playback errors.
        repository.likeSong(data).subscribe({ repository.setLiked(it, ::onCurrentSongRefreshed) }, ::onPlaybackError)
    }

    /**
     * UI event codes: 14 stars dialog closed, 15 first button or cancel, 16 second button, 17 text
     * confirmed, 18-20 first to third star shown. No analytics service is attached, so they are
     * only logged.
     */
    fun sendEvent(eventId: Int) {
        Logger.log("eventId = [%d]", eventId)
    }

    /** The playlist screen was left: ads may show again. */
    fun emitDialogDismissed() {
        events.send(ViewEvent.ShowAdsEvent)
    }

    /** The playlist screen was opened. */
    fun emitPlaybackEvent() {
        Logger.log("()")
    }
}

/*
 * Wraps a native audio engine behind one injected singleton. Setup reads the device's output
 * sample rate and frames-per-buffer from AudioManager and passes them, with the app's
 * AssetManager, to native creation. initIfNeeded runs that setup only while the native side
 * reports it is not ready, but init runs it every time. Loading sounds, playing by MIDI id and
 * teardown go straight to the native calls.
 */
package pl.weldevo.pianos.player

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.AssetManager
import android.media.AudioManager
import javax.inject.Inject
import javax.inject.Singleton

@SuppressLint("UseSparseArrays")
@Singleton
class SoundsManager @Inject constructor() {

    companion object

    private fun initAudioSettings(context: Context) {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val sampRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
        // When the device reports no value, 44100 Hz and 256 frames are used; a reported string
        // that is not a number makes parseInt throw NumberFormatException.
        val nativeSampleRate = if (sampRate != null) Integer.parseInt(sampRate) else 44100
        val bufSize = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)
        val nativeSampleBufSize = if (bufSize != null) Integer.parseInt(bufSize) else 256
        // Call native onCreate with parameters to initialise players
        nativeOnCreate(context.assets, nativeSampleRate, nativeSampleBufSize)
    }

    private external fun nativeIsReady(): Boolean
    private external fun nativeOnCreate(assetManager: AssetManager, sampleRate: Int, bufSize: Int)
    private external fun nativeLoadSounds()
    private external fun nativeOnDestroy()
    private external fun nativePlayMidiSound(midiId: Int): Boolean

    /**
     * Asks the native side on every read, so nothing is cached here.
     */
    val isReady: Boolean
        get() = nativeIsReady()

    fun loadSounds() {
        nativeLoadSounds()
    }

    fun initIfNeeded(context: Context) {
        if (!nativeIsReady()) {
            initAudioSettings(context)
        }
    }

    fun onDestroy() {
        nativeOnDestroy()
    }

    fun playMidiSound(midiId: Int) : Boolean {
        return nativePlayMidiSound(midiId)
    }

    fun init(context: Context){
        initAudioSettings(context)
    }
}

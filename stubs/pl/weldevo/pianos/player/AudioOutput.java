// Stand-in for the audio output device that native-lib (src/main/cpp/native-lib.c) plays key samples
// to: it takes the PCM frames and counts them; nothing is played.
package pl.weldevo.pianos.player;

public final class AudioOutput {
    public static int sampleRate;
    public static int bufferFrames;
    public static int writes;
    public static long framesWritten;

    private AudioOutput() {
    }

    static void open(int rate, int frames) {
        sampleRate = rate;
        bufferFrames = frames;
    }

    static void write(short[] pcm) {
        writes++;
        framesWritten += pcm.length;
    }

    static void close() {
        sampleRate = 0;
    }
}

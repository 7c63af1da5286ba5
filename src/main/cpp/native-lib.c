/*
 * native-lib: SoundsManager's key sampler. One 16-bit mono WAV per key (assets sounds/<midi>.wav,
 * midi 21..108) is read through the AssetManager, resampled to the output rate and, when the key
 * is played, handed to the audio output (pl.weldevo.pianos.player.AudioOutput).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FIRST_KEY 21
#define KEYS 88

static jobject assets;
static jint rate;
static jshort *samples[KEYS];
static jsize lengths[KEYS];
static volatile int ready;

static void unload(void) {
    ready = 0;
    for (int i = 0; i < KEYS; i++) {
        free(samples[i]);
        samples[i] = NULL;
        lengths[i] = 0;
    }
}

/* Clears a pending Java exception; true if there was one. */
static int failed(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

static jbyteArray read_asset(JNIEnv *env, const char *name) {
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assets), "open",
                                         "(Ljava/lang/String;)Ljava/io/InputStream;");
    jstring path = (*env)->NewStringUTF(env, name);
    jobject in = (*env)->CallObjectMethod(env, assets, open, path);
    (*env)->DeleteLocalRef(env, path);
    if (failed(env)) return NULL;
    jclass stream = (*env)->FindClass(env, "java/io/InputStream");
    jbyteArray bytes = (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, stream, "readAllBytes", "()[B"));
    if (failed(env)) bytes = NULL;
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, stream, "close", "()V"));
    failed(env);
    (*env)->DeleteLocalRef(env, stream);
    (*env)->DeleteLocalRef(env, in);
    return bytes;
}

static unsigned le(const unsigned char *p, int size) {
    unsigned v = 0;
    while (size--) v = v << 8 | p[size];
    return v;
}

/* Finds the "fmt " rate and the "data" chunk, and resamples the data to the output rate. */
static void load_key(JNIEnv *env, int key) {
    char name[32];
    snprintf(name, sizeof name, "sounds/%d.wav", FIRST_KEY + key);
    jbyteArray array = read_asset(env, name);
    if (!array) return;
    jsize n = (*env)->GetArrayLength(env, array);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    const unsigned char *u = (const unsigned char *) bytes;
    unsigned source = 0;
    for (jsize p = 12; p + 8 <= n;) {
        unsigned size = le(u + p + 4, 4);
        if (!memcmp(u + p, "fmt ", 4) && p + 16 <= n) {
            source = le(u + p + 12, 4);
        } else if (!memcmp(u + p, "data", 4) && source) {
            jsize frames = (size < (unsigned) (n - p - 8) ? size : (unsigned) (n - p - 8)) / 2;
            jsize count = (jsize) ((long long) frames * rate / source);
            jshort *pcm = malloc(sizeof(jshort) * (count + 1));
            for (jsize k = 0; k < count; k++)
                pcm[k] = (jshort) le(u + p + 8 + 2 * (jsize) ((long long) k * source / rate), 2);
            samples[key] = pcm;
            lengths[key] = count;
            break;
        }
        p += 8 + size + (size & 1);
    }
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
    (*env)->DeleteLocalRef(env, array);
}

static void output(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass out = (*env)->FindClass(env, "pl/weldevo/pianos/player/AudioOutput");
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, out, (*env)->GetStaticMethodID(env, out, name, sig), args);
    va_end(args);
    (*env)->DeleteLocalRef(env, out);
}

JNIEXPORT jboolean JNICALL Java_pl_weldevo_pianos_player_SoundsManager_nativeIsReady(JNIEnv *env, jobject self) {
    return ready ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_pl_weldevo_pianos_player_SoundsManager_nativeOnCreate(
        JNIEnv *env, jobject self, jobject assetManager, jint sampleRate, jint bufSize) {
    unload();
    if (assets) (*env)->DeleteGlobalRef(env, assets);
    assets = (*env)->NewGlobalRef(env, assetManager);
    rate = sampleRate;
    output(env, "open", "(II)V", sampleRate, bufSize);
}

JNIEXPORT void JNICALL Java_pl_weldevo_pianos_player_SoundsManager_nativeLoadSounds(JNIEnv *env, jobject self) {
    if (!assets || rate <= 0) return;
    for (int key = 0; key < KEYS; key++)
        if (!samples[key]) load_key(env, key);
    ready = 1;
}

JNIEXPORT void JNICALL Java_pl_weldevo_pianos_player_SoundsManager_nativeOnDestroy(JNIEnv *env, jobject self) {
    unload();
    if (assets) (*env)->DeleteGlobalRef(env, assets);
    assets = NULL;
    output(env, "close", "()V");
}

/* False when the sounds are not loaded or the key has no sample. */
JNIEXPORT jboolean JNICALL Java_pl_weldevo_pianos_player_SoundsManager_nativePlayMidiSound(
        JNIEnv *env, jobject self, jint midiId) {
    int key = midiId - FIRST_KEY;
    if (!ready || key < 0 || key >= KEYS || !samples[key]) return JNI_FALSE;
    jshortArray pcm = (*env)->NewShortArray(env, lengths[key]);
    (*env)->SetShortArrayRegion(env, pcm, 0, lengths[key], samples[key]);
    output(env, "write", "([S)V", pcm);
    (*env)->DeleteLocalRef(env, pcm);
    return JNI_TRUE;
}

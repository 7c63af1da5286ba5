package com.weldevo.piano.Common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import pl.weldevo.pianolessons.R;

/**
 * Sound bank of the keyboard. Ids: 0–51 white keys A0, H0, C1 … H7, C8; 52–87 black keys A#0,
 * then C#, D#, F#, G#, A# of octaves 1–7; 88–93 effects (applause, wow, stars 1–3, boo). All
 * instances share one SoundPool, so a new PlaySound (made off the UI thread by the loader) reuses
 * the loaded samples until release().
 */
public class PlaySound {

	/** Star sounds of the score popup, gwiazdka1..3. */
	public static int[] gwiazdkiSoundsIds = { 90, 91, 92 };

	private static final int[] SOUNDS = { R.raw.a0, R.raw.b0,
			R.raw.c1, R.raw.d1, R.raw.e1, R.raw.f1, R.raw.g1, R.raw.a1, R.raw.b1,
			R.raw.c2, R.raw.d2, R.raw.e2, R.raw.f2, R.raw.g2, R.raw.a2, R.raw.b2,
			R.raw.c3, R.raw.d3, R.raw.e3, R.raw.f3, R.raw.g3, R.raw.a3, R.raw.b3,
			R.raw.c4, R.raw.d4, R.raw.e4, R.raw.f4, R.raw.g4, R.raw.a4, R.raw.b4,
			R.raw.c5, R.raw.d5, R.raw.e5, R.raw.f5, R.raw.g5, R.raw.a5, R.raw.b5,
			R.raw.c6, R.raw.d6, R.raw.e6, R.raw.f6, R.raw.g6, R.raw.a6, R.raw.b6,
			R.raw.c7, R.raw.d7, R.raw.e7, R.raw.f7, R.raw.g7, R.raw.a7, R.raw.b7, R.raw.c8,
			R.raw.ax0,
			R.raw.cx1, R.raw.dx1, R.raw.fx1, R.raw.gx1, R.raw.ax1,
			R.raw.cx2, R.raw.dx2, R.raw.fx2, R.raw.gx2, R.raw.ax2,
			R.raw.cx3, R.raw.dx3, R.raw.fx3, R.raw.gx3, R.raw.ax3,
			R.raw.cx4, R.raw.dx4, R.raw.fx4, R.raw.gx4, R.raw.ax4,
			R.raw.cx5, R.raw.dx5, R.raw.fx5, R.raw.gx5, R.raw.ax5,
			R.raw.cx6, R.raw.dx6, R.raw.fx6, R.raw.gx6, R.raw.ax6,
			R.raw.cx7, R.raw.dx7, R.raw.fx7, R.raw.gx7, R.raw.ax7,
			R.raw.aplauz, R.raw.wow, R.raw.gwiazdka1, R.raw.gwiazdka2, R.raw.gwiazdka3, R.raw.beeth_down1_boo };

	/**
	 * Read without the lock in play; being volatile, a non-null pool also makes the samples
	 * written before it visible.
	 */
	private static volatile SoundPool pool;
	private static int[] samples;

	public PlaySound(Context c) {
		synchronized (PlaySound.class) {
			if (pool == null) {
				// At most 10 sounds at once; SoundPool stops a running stream to start an 11th.
				SoundPool p = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();
				int[] s = new int[SOUNDS.length];
				// load returns at once and decodes in the background; until a sample is ready,
				// play gives 0.
				for (int i = 0; i < SOUNDS.length; i++)
					s[i] = p.load(c.getApplicationContext(), SOUNDS[i], 1);
				samples = s;
				pool = p;
			}
		}
	}

	public void playSound(Context ctx, int soundId) {
		play(soundId, 1f);
	}

	/** Plays at volume 0 to warm the pool up; true when the sample is loaded and playing. */
	public boolean playMutedSound(Context ctx, int soundId) {
		return play(soundId, 0f);
	}

	private static boolean play(int soundId, float volume) {
		SoundPool p = pool;
		// A soundId outside 0–93 throws ArrayIndexOutOfBoundsException; after release this returns
		// false.
		return p != null && p.play(samples[soundId], volume, volume, 1, 0, 1f) != 0;
	}

	public void release() {
		synchronized (PlaySound.class) {
			if (pool != null)
				pool.release();
			// The pool is shared: this silences every instance, and the next new PlaySound loads
			// all samples again.
			pool = null;
		}
	}
}

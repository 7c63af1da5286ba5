/*
 * Robolectric tests of the Lessons startup and keyboard. The splash must end in Piano, and it must
 * copy the demo tracks when firstRun is absent but not when it is stored as false. The keyboard
 * must light, sound and slide between keys, show labels as the subtitles option says, and scroll
 * by the arrows and the mini-piano. Each test starts from the statics and preferences that
 * LessonsTestBase resets.
 */
package com.weldevo.piano;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.weldevo.piano.loader.LoaderTask;
import com.weldevo.piano.loader.SplashActivity;
import com.weldevo.piano.options.Options;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.weldevo.pianolessons.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start of the Lessons program and playing on its keyboard. */
public class KeyboardTest extends LessonsTestBase {

    @Test
    public void splashOpensPiano() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long end = System.currentTimeMillis() + 16000; // the splash shows for 12 s of wall-clock time, its cut-off is 20 s
        Intent next = null;
        // Each pass advances the main looper 500 ms of virtual time and sleeps 400 ms of real
        // time, so both looper delays and wall-clock checks can pass. The loop stops at the first
        // started activity.
        while (System.currentTimeMillis() < end && next == null) {
            idle(500);
            Thread.sleep(400);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(Piano.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashCopiesTheDemoTracksOnFirstRunOnly() throws Exception {
        File dir = tracks();
        leave(Robolectric.buildActivity(SplashActivity.class).setup());
        // resetApp stores firstRun as false, so this first splash copies nothing.
        assertEquals(0, dir.list().length);

        // With the key removed, the next splash copies every demo and stores firstRun as true.
        prefs().edit().remove("firstRun").commit();
        leave(Robolectric.buildActivity(SplashActivity.class).setup());
        assertDemosIn(dir);
        assertTrue(prefs().getBoolean("firstRun", false));
    }

    /** Leaving the splash stops its loader; wait for its background tasks to see it. */
    private static void leave(ActivityController<SplashActivity> splash) throws InterruptedException {
        splash.pause();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown runs only after the tasks
        // queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // It is cleared as resetApp does, before the next splash is built.
        LoaderTask.clearInstance();
    }

    @Test
    public void keyTouchLightsAndSoundsTheKeySlidesAndReleases() throws Exception {
        Piano p = piano();
        View c4 = key(p, 4, R.id.piano_buttonC), cis4 = key(p, 4, R.id.piano_buttonCx);
        int whiteOff = colour(c4), blackOff = colour(cis4);

        touch(p, MotionEvent.ACTION_DOWN, c4);
        assertEquals(colour(R.drawable.piano_button_on), colour(c4));
        assertTrue(played(R.raw.c4));
        // Sliding the finger onto the black key releases C4, lights the black key and plays its
        // own sound.
        touch(p, MotionEvent.ACTION_MOVE, cis4);
        assertEquals(whiteOff, colour(c4));
        assertEquals(colour(R.drawable.piano_smallbutton_on), colour(cis4));
        assertTrue(played(R.raw.cx4));
        touch(p, MotionEvent.ACTION_UP, cis4);
        assertEquals(blackOff, colour(cis4));
    }

    @Test
    public void noteLabelsFollowTheSubtitlesOption() {
        Piano p = piano();
        View label = key(p, 4, R.id.piano_buttonC_text);
        assertEquals("C4", text(label, R.id.piano_buttonC_text));
        assertEquals(View.INVISIBLE, label.getVisibility());
        // The change shows only after the pause and resume below.
        Options.bOptionsSubtitles = true;
        p = resumePiano();
        assertEquals(View.VISIBLE, key(p, 4, R.id.piano_buttonC_text).getVisibility());
        assertEquals(View.VISIBLE, key(p, 8, R.id.piano_buttonC_sub).getVisibility());
    }

    @Test
    public void arrowsScrollOneOrEightKeysMiniPianoCentresAndKeysCountSetsTheWidth() {
        // With fifteen keys across, each white key is a fifteenth of the screen width.
        Options.nOptionsKeysCount = 15;
        Piano p = piano();
        int screen = p.getResources().getDisplayMetrics().widthPixels, w = screen / 15;
        assertEquals(w, key(p, 4, R.id.piano_buttonC).getWidth());
        HorizontalScrollView scroll = p.findViewById(R.id.piano_scroll);
        // The keyboard opens scrolled 23 key widths in.
        assertEquals(23 * w, scroll.getScrollX());

        tap(p, R.id.piano_minipiano_right1);
        // One arrow moves one key width and the other eight: 23 to 24, then to 32, then back to 23
        // after both left arrows.
        assertEquals(24 * w, scroll.getScrollX());
        tap(p, R.id.piano_minipiano_right8);
        assertEquals(32 * w, scroll.getScrollX());
        tap(p, R.id.piano_minipiano_left1);
        tap(p, R.id.piano_minipiano_left8);
        assertEquals(23 * w, scroll.getScrollX());

        View mini = p.findViewById(R.id.piano_minipiano);
        tap(mini, mini.getWidth() / 2f);
        // A tap at the mini-piano's midpoint brings the point 26 key widths in to the screen
        // centre, so scrollX = 26w - screen/2, within a pixel.
        assertEquals(26 * w - screen / 2, scroll.getScrollX(), 1);
    }
}

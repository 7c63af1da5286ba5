/*
 * Robolectric tests of lessons and the tutorial. A lesson runs on a saved two-note track: the next
 * key to play is lit, a wrong key shows the wrong colour, and at the end a popup gives points and
 * stars. The star count is stored under the track's name, and a late second note scores lower.
 * Starting playback or a load mid-lesson asks first. The three tutorial steps run on first start
 * and come back through the options list.
 */
package com.weldevo.piano;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldevo.piano.options.Options;
import com.weldevo.piano.tracks.LoadTrack;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.weldevo.pianolessons.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Lessons with stars, and the first-run tutorial. */
public class LessonTest extends LessonsTestBase {

    /** Loads a track of C4, D4 (it plays through once), then starts the lesson from the banner. */
    private Piano lessonOn(String name) throws Exception {
        // Key ids 23 and 24 become notes at 500 and 1000 ms, ending at 1500 ms. Two seconds of
        // idling let the track play through before the banner starts the lesson.
        Piano p = pianoWith(saveTrack(name, 23, 24));
        idle(2000);
        tap(p, R.id.piano_banner);
        return p;
    }

    @Test
    public void lessonLightsTheNextKeyMarksWrongKeysAndEndsWithStars() throws Exception {
        Piano p = lessonOn("Lesson");
        View c4 = key(p, 4, R.id.piano_buttonC), d4 = key(p, 4, R.id.piano_buttonD), e4 = key(p, 4, R.id.piano_buttonE);
        int on = colour(R.drawable.piano_button_on), off = colour(e4);
        assertEquals(on, colour(c4));
        // Two wrong presses of E4: each shows the wrong colour while held and returns to off, and
        // C4 stays lit throughout.
        for (int miss = 0; miss < 2; miss++) {
            touch(p, MotionEvent.ACTION_DOWN, e4);
            assertEquals(colour(R.drawable.piano_button_wrong), colour(e4));
            touch(p, MotionEvent.ACTION_UP, e4);
            assertEquals(off, colour(e4));
        }
        assertEquals(on, colour(c4));
        press(p, c4);
        // A right key goes dark and the next one lights.
        assertEquals(off, colour(c4));
        assertEquals(on, colour(d4));
        idle(1300); // played in the track's time, 1500 ms
        press(p, d4);

        idle(2000);
        View stars = popup().getContentView();
        // With two misses the lesson scores 78 points. The first two stars show zolta_gwiazda and
        // the third biala_gwiazda, with only the gwiazdka1 and gwiazdka2 sounds.
        assertTrue(text(stars, R.id.text).endsWith(" 78/100 points"));
        assertTrue(shows(stars.findViewById(R.id.star1), R.drawable.zolta_gwiazda));
        assertTrue(shows(stars.findViewById(R.id.star2), R.drawable.zolta_gwiazda));
        assertTrue(shows(stars.findViewById(R.id.star3), R.drawable.biala_gwiazda));
        assertTrue(played(R.raw.gwiazdka1) && played(R.raw.gwiazdka2));
        assertFalse(played(R.raw.gwiazdka3) || played(R.raw.beeth_down1_boo));
        // The two stars earned are saved under the track's name.
        assertEquals(2, prefs().getInt("Lesson", -1));
    }

    @Test
    public void aLessonPlayedSlowerThanItsTrackScoresLower() throws Exception {
        Piano p = lessonOn("Slow");
        press(p, key(p, 4, R.id.piano_buttonC));
        idle(8000);
        press(p, key(p, 4, R.id.piano_buttonD));

        idle(2000);
        View stars = popup().getContentView();
        assertTrue(text(stars, R.id.text).endsWith(" 33/100 points")); // 6700 ms late
        // At 33 points no star is earned: the first stays biala_gwiazda, and beeth_down1_boo plays
        // instead of gwiazdka1.
        assertTrue(shows(stars.findViewById(R.id.star1), R.drawable.biala_gwiazda));
        assertTrue(played(R.raw.beeth_down1_boo));
        assertFalse(played(R.raw.gwiazdka1));
    }

    @Test
    public void aLessonStartedRightAfterStoppingPlaybackWaitsForItsFirstKey() throws Exception {
        Piano p = pianoWith(saveTrack("Stopped", 23, 24));
        tap(p, R.id.piano_play);
        // The banner is tapped while the track plays. Afterwards no C4 sound comes within 1200 ms,
        // yet C4 is lit, so the lesson waits for the user's key.
        tap(p, R.id.piano_banner);
        clearPlayed();
        idle(1200);
        assertFalse(played(R.raw.c4));
        assertEquals(colour(R.drawable.piano_button_on), colour(key(p, 4, R.id.piano_buttonC)));
    }

    @Test
    public void playOrLoadDuringALessonAsksFirst() throws Exception {
        Piano p = lessonOn("Ask");
        tap(p, R.id.piano_play);
        // Cancelling the question keeps the lesson, and C4 stays lit.
        click(popup(), R.id.button_cancel);
        assertEquals(colour(R.drawable.piano_button_on), colour(key(p, 4, R.id.piano_buttonC)));

        tap(p, R.id.piano_load);
        PopupWindow ask = popup();
        assertEquals(p.getString(R.string.stoplearningmsg2), text(ask.getContentView(), R.id.text));
        // Confirming ends the lesson and opens LoadTrack; the banner shows banner_off and C4
        // returns to its off colour.
        click(ask, R.id.button_ok);
        next(p, LoadTrack.class);
        assertTrue(shows(p.findViewById(R.id.piano_banner), R.drawable.banner_off));
        assertEquals(colour(R.drawable.piano_button_off), colour(key(p, 4, R.id.piano_buttonC)));
    }

    @Test
    public void tutorialRunsOnFirstStartAndTheOptionsRowBringsItBack() {
        prefs().edit().remove("firstRun").commit();
        Piano p = piano();
        TextView tut = p.findViewById(R.id.textTutorial);
        int[] texts = {R.string.tut1, R.string.tut2, R.string.tut3};
        int[] images = {R.id.imagetutorial1, R.id.imagetutorial2, R.id.imagetutorial3};
        // Each click on the text moves to the next of three steps, each with its own text and
        // image.
        for (int step = 0; step < 3; step++) {
            assertEquals(View.VISIBLE, p.findViewById(R.id.textTutorialLayout).getVisibility());
            assertEquals(p.getString(texts[step]), tut.getText().toString());
            assertEquals(View.VISIBLE, p.findViewById(images[step]).getVisibility());
            tut.performClick();
        }
        // After the third step the tutorial hides, and firstRun is stored as false.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.textTutorialLayout).getVisibility());
        assertFalse(prefs().getBoolean("firstRun", true));

        Options options = Robolectric.buildActivity(Options.class).setup().get();
        // Row 3 of the options list closes the options, and Piano shows the tutorial again on
        // resume.
        clickRow(options, 3);
        assertTrue(options.isFinishing());
        p = resumePiano();
        assertEquals(View.VISIBLE, p.findViewById(R.id.textTutorialLayout).getVisibility());
    }
}

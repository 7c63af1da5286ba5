/*
 * Unit tests, run without any activity, for the rules beneath the lesson screens: TracksTools
 * saving and loading track files, numbering of repeated names, moving a track's stars on rename,
 * the MIDI-to-sound-id table, Scoring, and LockedScrollView's touch handling. track() builds
 * synthetic record vectors. newest() finds the latest save by comparing file names. The short
 * sleeps between saves keep successive file names distinct, so newest() finds the right file.
 */
package com.weldevo.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.weldevo.piano.Common.LockedScrollView;
import com.weldevo.piano.filemanage.RecordItem;
import com.weldevo.piano.filemanage.TracksTools;
import com.weldevo.piano.tracks.LoadTrack;
import com.weldevo.piano.tracks.LoadTrackItem;
import com.weldevo.piano.tracks.MidiToMySound;
import com.weldevo.piano.tracks.Scoring;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the Lessons jobs rest on: track files, key numbering, scoring, the locked keyboard scroller. */
@RunWith(RobolectricTestRunner.class)
public class TrackRulesTest {

    /**
     * The one application context shared by the tools and the preferences in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds records - 1 key records, with ids cycling through 0..87 and times rising by 100, then
     * ends with an id -1 record. For example, track(3) gives (0,100), (1,200), (-1,300).
     */
    private static Vector<RecordItem> track(int records) {
        Vector<RecordItem> data = new Vector<>();
        for (int i = 0; i < records - 1; i++) {
            data.add(new RecordItem(i % 88, 100L * (i + 1)));
        }
        data.add(new RecordItem(-1, 100L * records));
        return data;
    }

    /**
     * Picks the file with the greatest name. When names are save times in milliseconds of equal
     * length, this is the most recent save.
     */
    private static File newest(File dir) {
        File newest = null;
        for (File f : dir.listFiles()) {
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        return newest;
    }

    @Test
    public void trackRoundTripKeepsEveryRecordIncludingTenAndThirteen() throws Exception {
        TracksTools tools = new TracksTools(context);
        // Each count runs a full save and reload, and every record's id and time must come back
        // unchanged.
        for (int records : new int[]{4, 10, 13, 46, 50}) {
            Vector<RecordItem> data = track(records);
            // The duration text uses the last digit of the count. For example, 13 gives "00:03".
            assertTrue(tools.SaveTrackToFile("Song " + records, "00:0" + records % 10, data));
            // LoadTrack() reads its file from this static field, so the field must be set before
            // the call.
            LoadTrack.fTrack = newest(tools.getExternalSDCardDirectory());
            assertTrue(tools.LoadTrack());
            assertEquals("Song " + records, tools.g_loadedTrackName);
            assertEquals(records, tools.g_loadedTrackData.size());
            for (int i = 0; i < records; i++) {
                assertEquals(data.get(i).id, tools.g_loadedTrackData.get(i).id);
                assertEquals(data.get(i).time, tools.g_loadedTrackData.get(i).time);
            }
            // Makes the next save land on a later millisecond, so its file name is new and sorts
            // last.
            Thread.sleep(2);
        }
    }

    @Test
    public void savingAnExistingNameNumbersItAndRenameMovesTheStars() throws Exception {
        TracksTools tools = new TracksTools(context);
        // Saving the same name three times keeps "Tune" and numbers the later copies "Tune (1)"
        // and "Tune (2)".
        assertTrue(tools.SaveTrackToFile("Tune", "00:01", track(3)));
        Thread.sleep(2);
        assertTrue(tools.SaveTrackToFile("Tune", "00:01", track(3)));
        Thread.sleep(2);
        assertTrue(tools.SaveTrackToFile("Tune", "00:01", track(3)));
        Vector<String> names = new Vector<>();
        for (LoadTrackItem item : tools.LoadTracksList()) names.add(item.name);
        assertTrue(names.contains("Tune") && names.contains("Tune (1)") && names.contains("Tune (2)"));

        // Stars are stored in this preferences file as an int keyed by the track's name.
        SharedPreferences prefs = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
        prefs.edit().putInt("Tune (2)", 3).commit();
        // The newest file is the third save, "Tune (2)", which is renamed here.
        LoadTrackItem last = new LoadTrackItem("Renamed", newest(tools.getExternalSDCardDirectory()).getPath(), "00:01");
        tools.ChangeTrackName(last, prefs);
        LoadTrack.fTrack = new File(last.path);
        tools.LoadTrack();
        assertEquals("Renamed", tools.g_loadedTrackName);
        // The rename rewrites the name inside the file and moves the stars value from the old key
        // to the new one.
        assertEquals(3, prefs.getInt("Renamed", 0));
        assertFalse(prefs.contains("Tune (2)"));
    }

    @Test
    public void midiAndSoundIdsMapOneToOne() {
        MidiToMySound conv = new MidiToMySound();
        // Note 60 maps to sound 23 and note 61 maps to 68. Notes outside 21..108 give -1.
        assertEquals(23, conv.Midi2Sound(60));
        assertEquals(68, conv.Midi2Sound(61));
        assertEquals(-1, conv.Midi2Sound(20));
        assertEquals(-1, conv.Midi2Sound(109));
        boolean[] seen = new boolean[88];
        // Across all 88 keys, the seen array shows that no sound id repeats, and Sound2Midi turns
        // each id back into its note.
        for (int midi = 21; midi <= 108; midi++) {
            int id = conv.Midi2Sound(midi);
            assertFalse(seen[id]);
            seen[id] = true;
            assertEquals(midi, conv.Sound2Midi(id));
        }
    }

    @Test
    public void eachMissCostsElevenPoints() {
        Scoring scoring = new Scoring("t");
        for (int i = 0; i < 5; i++) {
            scoring.addAllClick();
            scoring.addGoodClick();
        }
        // Five clicks, all of them good, give 100. Two unmatched clicks give 100 - 2 * 11 = 78.
        // Ten more misses would go below zero, and the score stops at 0.
        assertEquals(100, scoring.returnScore());
        scoring.addAllClick();
        scoring.addAllClick();
        assertEquals(78, scoring.returnScore());
        for (int i = 0; i < 10; i++) scoring.addAllClick();
        assertEquals(0, scoring.returnScore());
    }

    @Test
    public void lockedScrollViewLeavesTouchesToTheKeys() {
        LockedScrollView view = new LockedScrollView(context);
        // With scrolling off, both handlers return false for ACTION_DOWN, so the touch is left to
        // the child key views.
        view.setScrollingEnabled(false);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(view.onTouchEvent(down));
        assertFalse(view.onInterceptTouchEvent(down));
    }
}

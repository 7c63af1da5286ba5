/*
 * End-to-end Robolectric tests of the track workflow across the Piano and LoadTrack activities,
 * using helpers from LessonsTestBase. A track is recorded on Piano, played back, and saved through
 * a name popup into a .snd file named by its save time in milliseconds. The saved tracks are then
 * listed in LoadTrack with duration and stars, loaded back into Piano, renamed, or deleted. File
 * contents are checked line by line: the tag, then the name, then the duration.
 */
package com.weldevo.piano;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weldevo.piano.filemanage.TracksTools;
import com.weldevo.piano.tracks.LoadTrack;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import pl.weldevo.pianolessons.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording, playing, saving, listing, loading, renaming and deleting tracks. */
public class TracksTest extends LessonsTestBase {

    @Test
    public void recordingGetsATimedNameAndPlaysBack() throws Exception {
        Piano p = piano();
        View c4 = key(p, 4, R.id.piano_buttonC);
        tap(p, R.id.piano_record);
        // The key is pressed 1 s after recording starts and recording stops 2 s later, which gives
        // the "(00:03)" name.
        idle(1000);
        press(p, c4);
        idle(2000);
        tap(p, R.id.piano_record);
        assertEquals(p.getString(R.string.newtrack) + " (00:03)", text(p, R.id.piano_trackname));
        assertEquals(p.getString(R.string.tracksaved), toast());

        // Clears the record of played sounds, so played() afterwards reflects playback only.
        clearPlayed();
        tap(p, R.id.piano_play);
        assertTrue(shows(p.findViewById(R.id.piano_play), R.drawable.piano_pause_off));
        // The note was recorded 1 s into the track, so at 1050 ms into playback the key is lit and
        // c4 has sounded.
        idle(1050);
        assertEquals(colour(R.drawable.piano_button_on), colour(c4));
        assertTrue(played(R.raw.c4));
        // Running past the track's end turns the button back to play and shows the "can learn"
        // toast.
        idle(3000);
        assertTrue(shows(p.findViewById(R.id.piano_play), R.drawable.piano_play_off));
        assertEquals(p.getString(R.string.canlearn), toast());
    }

    @Test
    public void saveWritesAMillisFileNumbersATakenNameAndNeedsATrack() throws Exception {
        // Writes an existing "My song" first, so the save below must number its name.
        saveTrack("My song", 30);
        Piano p = piano();
        tap(p, R.id.piano_save);
        // With nothing recorded, save only toasts and opens no popup.
        assertEquals(p.getString(R.string.notrackloaded), toast());

        record(p, key(p, 4, R.id.piano_buttonC));
        tap(p, R.id.piano_save);
        PopupWindow save = popup();
        type(save, "My song");
        // Listing the folder before the save lets newTrack find the one file the save adds.
        List<String> before = Arrays.asList(tracks().list());
        long start = System.currentTimeMillis();
        click(save, R.id.button_ok);
        File file = newTrack(before);
        long millis = Long.parseLong(file.getName().replace(".snd", ""));
        // The file name is the save time, so it must lie between the moment before OK and now.
        assertTrue(millis >= start && millis <= System.currentTimeMillis());
        // The numbered name "My song (1)" is written as the second line, after the tag and before
        // the duration.
        assertEquals(Arrays.asList(TracksTools.TRACK_TAG, "My song (1)", "00:01"), lines(file).subList(0, 3));
        assertEquals(p.getString(R.string.msg_successsave), toast());
        assertFalse(save.isShowing());
    }

    @Test
    public void loadListsTracksWithDurationAndStarsAndPlaysTheChosenOne() throws Exception {
        saveTrack("Alpha", 23, 24);
        saveTrack("Beta", 30);
        // Only Alpha gets stars in preferences, so Beta's row must show star0.
        prefs().edit().putInt("Alpha", 2).commit();
        Piano p = piano();
        tap(p, R.id.piano_load);
        LoadTrack list = next(p, LoadTrack.class);
        // The test does not rely on list order and finds Alpha's row by its label.
        int alpha = text(row(list, 0), R.id.loadtrack_item_primary).equals("Alpha") ? 0 : 1;
        View row = row(list, alpha), other = row(list, 1 - alpha);
        assertEquals("Beta", text(other, R.id.loadtrack_item_primary));
        assertEquals(p.getString(R.string.duration) + " 00:01", text(row, R.id.loadtrack_item_secondary));
        assertTrue(shows(row.findViewById(R.id.imageStars), R.drawable.star2));
        assertTrue(shows(other.findViewById(R.id.imageStars), R.drawable.star0));

        clickRow(list, alpha);
        // Choosing a row finishes the list. Piano resumes with that track loaded and already
        // playing.
        assertTrue(list.isFinishing());
        p = resumePiano();
        assertEquals("Alpha (00:01)", text(p, R.id.piano_trackname));
        assertTrue(shows(p.findViewById(R.id.piano_play), R.drawable.piano_pause_off));
        // 600 ms is enough for the loaded track's first note to sound.
        idle(600);
        assertTrue(played(R.raw.c4));
    }

    @Test
    public void renameAndDeleteFromTheListActOnOkOnly() throws Exception {
        File track = saveTrack("Old", 23);
        LoadTrack list = Robolectric.buildActivity(LoadTrack.class).setup().get();
        View row = row(list, 0);
        row.findViewById(R.id.loadtrack_item_changebar).performClick();
        type(popup(), "New");
        // The first rename is cancelled, so the name line in the file stays "Old".
        click(popup(), R.id.button_cancel);
        assertEquals("Old", lines(track).get(1));
        row.findViewById(R.id.loadtrack_item_changebar).performClick();
        PopupWindow rename = popup();
        type(rename, "New");
        click(rename, R.id.button_ok);
        // OK rewrites the name line of the same file in place.
        assertEquals("New", lines(track).get(1));
        assertFalse(rename.isShowing());

        // The list restarts after a rename and shows the new label.
        list = next(list, LoadTrack.class);
        assertEquals("New", text(row(list, 0), R.id.loadtrack_item_primary));
        row = row(list, 0);
        row.findViewById(R.id.loadtrack_item_removebar).performClick();
        click(popup(), R.id.button_cancel);
        assertTrue(track.exists());
        row.findViewById(R.id.loadtrack_item_removebar).performClick();
        click(popup(), R.id.button_ok);
        assertFalse(track.exists());
        // After the delete the list restarts empty.
        assertEquals(0, ((ListView) next(list, LoadTrack.class).findViewById(R.id.listview_list)).getCount());
    }
}

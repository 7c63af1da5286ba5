/*
 * Robolectric tests that drive the Piano activity's options menu and the Options screen through
 * helpers from LessonsTestBase. A typical test clicks a row or menu item, picks an entry in the
 * dialog or popup that opens, and then checks what follows: row labels, static option fields,
 * started intents or toasts. Picking an entry in an Options dialog restarts Options, so the tests
 * follow the new instance through next() and assert on that instance.
 */
package com.weldevo.piano;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.PopupWindow;

import com.weldevo.piano.options.Options;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.weldevo.pianolessons.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Piano's options menu, the Options screen and Other apps. */
public class MenuTest extends LessonsTestBase {

    /**
     * Reads the most recently shown alert dialog, so it must be called after the row click that
     * opens the dialog it is meant to inspect.
     */
    private static ShadowAlertDialog choice() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Options options() {
        // setup() takes the activity through create, start and resume, so its list rows exist
        // before clickRow is called.
        return Robolectric.buildActivity(Options.class).setup().get();
    }

    /** Picks an item of the dialog an Options row opens; Options restarts. */
    private static Options choose(Options options, int row, int item) {
        clickRow(options, row);
        choice().clickOnItem(item);
        // The clicked instance must be finishing, and the Options started after it is returned;
        // callers must keep using the returned instance.
        assertTrue(options.isFinishing());
        return next(options, Options.class);
    }

    private static void menu(Piano p, int item) {
        // Menu items are matched by id alone. Menu.FIRST opens Options, FIRST + 1 opens Other
        // apps, FIRST + 2 opens About and FIRST + 3 opens the exit popup.
        p.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
    }

    @Test
    public void languageRowRestartsOptionsInPolishThenEnglish() {
        // Item 1 of the language dialog gives Polish labels on the restarted screen, and item 0
        // switches back to English.
        Options o = choose(options(), 0, 1);
        assertEquals("Polski", text(row(o, 0), R.id.options_item_secondary));
        assertEquals("Język", text(row(o, 0), R.id.options_item_primary));
        o = choose(o, 0, 0);
        assertEquals("English", text(row(o, 0), R.id.options_item_secondary));
        assertEquals("Language", text(row(o, 0), R.id.options_item_primary));
    }

    @Test
    public void keysCountAndSubtitlesRowsSetTheirOptions() {
        Options o = options();
        clickRow(o, 1);
        CharSequence[] counts = choice().getItems();
        // The dialog has 14 entries and the first reads "8". Index 13, the last entry, stores 21
        // in the static field before the restart.
        assertEquals(14, counts.length);
        assertEquals("8", counts[0].toString());
        choice().clickOnItem(13);
        assertEquals(21, Options.nOptionsKeysCount);
        o = next(o, Options.class);
        assertEquals(o.getString(R.string.options_keyscount_text) + " 21", text(row(o, 1), R.id.options_item_secondary));

        o = choose(o, 2, 0);
        // Item 0 of the subtitles dialog turns the static flag on, and the row then shows the
        // enabled text.
        assertTrue(Options.bOptionsSubtitles);
        assertEquals(o.getString(R.string.enabled), text(row(o, 2), R.id.options_item_secondary));
    }

    @Test
    public void publisherPageAndRestoringTheDemoTracks() throws Exception {
        Options o = options();
        clickRow(o, 4);
        // Row 4 starts a market search view for the publisher. Row 5 writes the demo tracks back
        // into the tracks folder and confirms this with a toast.
        assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(o).getNextStartedActivity().getDataString());
        clickRow(o, 5);
        assertDemosIn(tracks());
        assertEquals(o.getString(R.string.songs_restored), toast());
    }

    @Test
    public void menuOpensSettingsOtherAppsAndAbout() {
        Piano p = piano();
        menu(p, Menu.FIRST);
        next(p, Options.class);
        menu(p, Menu.FIRST + 1);
        OtherApps apps = next(p, OtherApps.class);
        apps.findViewById(R.id.app1).performClick();
        assertEquals("market://details?id=" + apps.getString(R.string.uri_app1),
                shadowOf(apps).getNextStartedActivity().getDataString());
        // After this call the shadow application refuses intents that no activity handles, so the
        // second app's click takes the browser-not-found branch and shows a toast.
        shadowOf(app).checkActivities(true);
        apps.findViewById(R.id.app2).performClick();
        assertEquals(apps.getString(R.string.msg_browsernotfound), toast());

        menu(p, Menu.FIRST + 2);
        PopupWindow about = popup();
        // OK dismisses the About popup without leaving the activity.
        click(about, R.id.buttonOK);
        assertFalse(about.isShowing());
    }

    @Test
    public void exitAsksThenStaysRatesOrFinishes() {
        Piano p = piano();
        menu(p, Menu.FIRST + 3);
        PopupWindow exit = popup();
        click(exit, R.id.button_cancel);
        assertFalse(exit.isShowing());
        // The clock is run past any delayed work, so the check below shows that cancel really
        // leaves the activity running.
        idle(1500);
        assertFalse(p.isFinishing());

        // The back key opens the same exit popup that the menu item opens.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exit = popup();
        click(exit, R.id.button_rate);
        // Rate starts the store page for the app's own package and leaves the popup open, so OK
        // can still be pressed afterwards.
        assertEquals("market://details?id=pl.weldevo.pianolessons", shadowOf(p).getNextStartedActivity().getDataString());
        click(exit, R.id.button_ok);
        // Finishing is delayed, so the clock must run before isFinishing turns true.
        idle(1000);
        assertTrue(p.isFinishing());
    }
}

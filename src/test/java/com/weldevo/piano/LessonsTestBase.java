/*
 * Shared setup and user-style helpers for the Lessons tests. Before each test, the keyboard
 * options, track-loading state, Piano's sound object, the loader and the firstRun preference are
 * reset; after it, the default locale is restored. Helpers build Piano and advance the main
 * looper's virtual clock. They touch keys at their screen position and read what a key or image
 * shows from its bitmap. They also reach popups and list rows, check sounds through the shadow of
 * PlaySound's SoundPool, and write tracks with the app's own TracksTools. resumePiano needs
 * piano() or pianoWith() to have run first.
 */
package com.weldevo.piano;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldevo.piano.Common.PlaySound;
import com.weldevo.piano.filemanage.RecordItem;
import com.weldevo.piano.filemanage.TracksTools;
import com.weldevo.piano.loader.LoaderTask;
import com.weldevo.piano.options.Options;
import com.weldevo.piano.tracks.LoadTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import pl.weldevo.pianolessons.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the Lessons activities as a user would; the app's statics are reset before each test. The
 * Lessons program uses nothing of the Piano program's application class, so a plain one stands in
 * (the legacy-only build leaves the Piano program out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LessonsTestBase {

    /**
     * Robolectric's application, used for preferences, resources, assets and the track folder.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<Piano> pianoController;
    /**
     * The default locale at construction, put back after each test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void resetApp() {
        // Static options outlive a single test, so each is put back: 11 keys across and no note
        // labels.
        Options.nOptionsKeysCount = 11;
        Options.bOptionsSubtitles = false;
        LoadTrack.bFileLoading = false;
        // Any sound object a previous test left is released, then cleared.
        if (Piano.snd != null) Piano.snd.release();
        Piano.snd = null;
        LoaderTask.clearInstance();
        // A stored false keeps the tutorial and the demo copy out of tests that don't ask for
        // them.
        prefs().edit().putBoolean("firstRun", false).commit();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("myPreferences", 0);
    }

    protected static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected Piano piano() {
        // setup takes Piano through create, start and resume; the 100 ms idle runs work posted at
        // startup.
        pianoController = Robolectric.buildActivity(Piano.class).setup();
        idle(100);
        return pianoController.get();
    }

    /** As when LoadTrack hands a chosen track back to Piano. */
    protected Piano pianoWith(File track) {
        LoadTrack.fTrack = track;
        LoadTrack.bFileLoading = true;
        return piano();
    }

    protected Piano resumePiano() {
        // The same activity instance is paused and resumed, rather than a new one being built.
        pianoController.pause().resume();
        idle(100);
        return pianoController.get();
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the last started intent, checks its target class, then builds that activity from
        // the same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return started;
    }

    /** White key (e.g. R.id.piano_buttonC) or black key (R.id.piano_buttonCx) of an octave 0..8. */
    protected static View key(Activity piano, int octave, int id) {
        // A HorizontalScrollView holds one child, and that child holds one view per octave, octave
        // 0 first.
        ViewGroup octaves = (ViewGroup) ((ViewGroup) piano.findViewById(R.id.piano_scroll)).getChildAt(0);
        return octaves.getChildAt(octave).findViewById(id);
    }

    /** A finger on the keyboard, low on the key (below the black keys on a white one); the activity gets it. */
    protected static void touch(Activity a, int action, View key) {
        int[] at = new int[2];
        key.getLocationOnScreen(at);
        // x is the key's middle, and y at 90% of its height lands below the black keys on a white
        // key. Screen coordinates are used because the activity's window routes the event.
        float x = at[0] + key.getWidth() / 2f, y = at[1] + key.getHeight() * 0.9f;
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        a.dispatchTouchEvent(e);
    }

    protected static void press(Activity a, View key) {
        touch(a, MotionEvent.ACTION_DOWN, key);
        idle(100);
        touch(a, MotionEvent.ACTION_UP, key);
    }

    /** A tap on one of Piano's image buttons, at x inside it. */
    protected static void tap(View button, float x) {
        // Coordinates are the button's own, with y = 1 near its top, and the events go straight to
        // the view.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 1, 0));
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id), 1);
    }

    /** Records the keys one by one, 500 ms apart. */
    protected static void record(Activity piano, View... keys) {
        // With keys A and B: A goes down at 500 ms, B 600 ms later (500 plus A's 100 ms hold), and
        // the second record tap comes 600 ms after B.
        tap(piano, R.id.piano_record);
        for (View key : keys) {
            idle(500);
            press(piano, key);
        }
        idle(500);
        tap(piano, R.id.piano_record);
    }

    /** Centre colour of a key as drawn now, or of a key image. */
    protected static int colour(View key) {
        // A drawable that isn't a BitmapDrawable fails the cast.
        Bitmap b = ((BitmapDrawable) ((ImageView) key).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    protected int colour(int drawable) {
        Bitmap b = BitmapFactory.decodeResource(app.getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    protected static boolean shows(View image, int drawable) {
        Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        // sameAs compares size, configuration and every pixel.
        return b.sameAs(BitmapFactory.decodeResource(image.getResources(), drawable));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected PopupWindow popup() {
        // The most recent popup window Robolectric saw; it must still be showing.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    protected static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    protected static void type(PopupWindow popup, String text) {
        ((EditText) popup.getContentView().findViewById(R.id.track_name_edit_text)).setText(text);
    }

    /** A list row as the list shows it. */
    protected static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.listview_list);
        // A new row from the adapter with no view to reuse, so it reflects the adapter's data now.
        return list.getAdapter().getView(position, null, list);
    }

    protected static void clickRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.listview_list);
        // The position doubles as the item id.
        list.performItemClick(row(a, position), position, position);
    }

    private static SoundPool pool() throws Exception {
        // PlaySound keeps its SoundPool in a private static field named pool, read here by
        // reflection.
        Field pool = PlaySound.class.getDeclaredField("pool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(null);
    }

    protected static boolean played(int raw) throws Exception {
        // Robolectric's SoundPool shadow records each resource played through it.
        return shadowOf(pool()).wasResourcePlayed(raw);
    }

    protected static void clearPlayed() throws Exception {
        shadowOf(pool()).clearPlayed();
    }

    protected File tracks() {
        return new TracksTools(app).getExternalSDCardDirectory();
    }

    /** Saves a track of the given key ids, 500 ms apart, through the app's track writer. */
    protected File saveTrack(String name, int... ids) throws InterruptedException {
        Vector<RecordItem> data = new Vector<>();
        // Key i is timed at 500·(i+1) ms, so ids 23, 24 become (23, 500) and (24, 1000).
        for (int i = 0; i < ids.length; i++) data.add(new RecordItem(ids[i], 500L * (i + 1)));
        long end = 500L * (ids.length + 1);
        // An id of -1 marks the end, 500 ms after the last key: 1500 ms here.
        data.add(new RecordItem(-1, end));
        List<String> before = Arrays.asList(tracks().list());
        // The length text is in whole seconds, so 1500 ms gives 00:01.
        assertTrue(new TracksTools(app).SaveTrackToFile(name, String.format("00:%02d", end / 1000), data));
        return newTrack(before);
    }

    /** The one track file not in the earlier listing (files are named by the wall clock's millis). */
    protected File newTrack(List<String> before) throws InterruptedException {
        // The 2 ms pause keeps a following save in the same test from getting the same millisecond
        // name.
        Thread.sleep(2);
        // Returns the first file whose name wasn't listed before; if there is none, the test
        // fails.
        for (File file : tracks().listFiles()) if (!before.contains(file.getName())) return file;
        throw new AssertionError("no new track");
    }

    protected static List<String> lines(File track) throws Exception {
        return Files.readAllLines(track.toPath());
    }

    /** Every demo track of assets/Free is in the folder, byte for byte. */
    protected void assertDemosIn(File dir) throws Exception {
        // At least one demo must exist, so an empty assets folder can't pass.
        String[] demos = app.getAssets().list("Free");
        assertTrue(demos.length > 0);
        for (String demo : demos) {
            try (InputStream in = app.getAssets().open("Free/" + demo)) {
                // The demo's name is the failure message.
                assertArrayEquals(demo, in.readAllBytes(), Files.readAllBytes(new File(dir, demo).toPath()));
            }
        }
    }
}

package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pl.weldevo.pianos.net.CloudSongsServer;
import pl.weldevo.pianos.repository.OldRepositoryModule;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part only. Boots the start activity named by -Dstart=..., lets it run
 * (following the activities it opens), saves a PNG screenshot of each screen and prints the texts it shows.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Class<? extends Activity> startClass = (Class<? extends Activity>) Class.forName(System.getProperty("start", "com.weldevo.piano.loader.SplashActivity"));
        int seconds = Integer.parseInt(System.getProperty("start.seconds", "25"));
        if (startClass.getName().startsWith("pl.weldevo.pianos.")) {
            // the Piano program's cloud songs come from the server stand-in, on loopback
            System.setProperty(OldRepositoryModule.API_BASE_URL_SETTING, new CloudSongsServer(0).start().getUrl());
        }
        Activity activity = (Activity) Robolectric.buildActivity(startClass).setup().get();
        // At most three screens: the start one and two that it opens.
        for (int screen = 0; screen < 3 && activity != null; screen++) {
            Intent next = null;
            // Each round moves the looper and the real clock on by 1 s, so the default 25 gives a
            // screen at most 25 s.
            for (int i = 0; i < seconds && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(1000); // the app's own waits (the splash's 12 s) run on the real clock
                next = shadowOf(activity).getNextStartedActivity();
            }
            show(activity);
            // An intent with no component, such as a link to view, has no activity class to build,
            // so the walk ends.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The activity is built with the intent that started it, so its extras and data reach
            // it.
            activity = (Activity) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + activity.getClass().getName());
        save(activity.getWindow().getDecorView().getRootView(), name);
        // The latest dialog may belong to an earlier screen, so only one that is showing is saved.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void save(View root, String name) throws Exception {
        printTexts(root);
        // A zero-sized bitmap cannot be created, so an unmeasured view prints its texts but writes
        // no file.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a screen seen twice overwrites its
        // earlier file.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Shows the splash screen. It scales the background, text and logo images to fractions of the
 * screen and plays a timed logo frame animation. On first run, or when the target folder is
 * missing, it copies the files in the Free assets folder to a user-accessible folder, then starts
 * the LoaderTask, which later opens the main activity. LoaderTask threads poll the static state it
 * publishes; pausing sets it to STOPPED and finishes the activity, which ends those waits and
 * cancels the transition. Lifecycle callbacks are forwarded to Kiwi, and a screen-dim wake lock is
 * held from onStart to onStop.
 */
package com.weldevo.piano.loader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amazon.android.Kiwi;
import com.weldevo.piano.PianoConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.weldevo.pianolessons.R;

public class SplashActivity extends Activity {

    enum State {
        STARTED, LOADED, STOPPED
    }

    /**
     * Static and volatile because LoaderTask background threads read it through getState; null
     * until the first onCreate.
     */
    private static volatile State state;

    /**
     * Sizes as fractions of the screen: the X values multiply the width, the Y values the height.
     */
    private final double LOGO_DIM_X = 0.232;
    private final double LOGO_DIM_Y = 0.413;
    private final double TEXT_DIM_X = 0.329;
    private final double TEXT_DIM_Y = 0.178;

    private boolean isFirstRun;

    private SharedPreferences preferences;
    private static final String PREFERENCES_NAME = "myPreferences";
    private static final String PREFERENCES_FIRST_RUN = "firstRun";

    private int screenWidth;
    private int screenHeight;

    private PowerManager pm;
    private PowerManager.WakeLock wl;

    private ImageView logo;
    private Bitmap[] logoBitmaps;
    private final Handler logoHandler = new Handler();

    //LOGO ANIMATION
    private final boolean logoAnim = true;
    /**
     * ANIM_FREQ is the gap between frames and ANIM_PAUSE the extra gap before each run of
     * ANIM_FRAMES frames, both in milliseconds.
     */
    private final int ANIM_FRAMES = 10;
    private final int ANIM_PAUSE = 2000;
    private final int ANIM_FREQ = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_loader);

        // animation_on is only set true here, for API levels above Honeycomb; otherwise it keeps
        // the value Const already holds.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Const.animation_on = true;
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        state = State.STARTED;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // load bitmaps

        loadLogos();

        // Must follow loadLogos, since the layout shows logoBitmaps[0].
        setUpLayout();

        if (logoAnim) {
            startLogoAnimation();
        }

        state = State.LOADED;

        // check if preference indicates this is the first run and so copy assets
              preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
              SharedPreferences.Editor preferencesEditor = preferences.edit();
              // A missing key reads as true, so a fresh install counts as a first run; a missing
              // target folder also triggers the copy.
              isFirstRun = preferences.getBoolean(PREFERENCES_FIRST_RUN, true);
              File f = new File(Environment.getExternalStorageDirectory()  + PianoConst.FOLDER_NAME);
              if(isFirstRun||!f.isDirectory())
              {

                 boolean result= copyAssets("Free");
                  if(result)
                      preferencesEditor.putBoolean(PREFERENCES_FIRST_RUN, true);
                  preferencesEditor.commit();
             }


        // Started after the asset copy, which runs on the UI thread, so the loading waits begin
        // only once the copy has finished.
        LoaderTask loaderTask = LoaderTask.getInstance(SplashActivity.this);
        loaderTask.execute();
        Kiwi.onCreate(this, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // STOPPED ends the LoaderTask wait loops and keeps it from starting the main activity;
        // finishing here means the splash screen is never resumed.
        state = State.STOPPED;
        finish();
        Kiwi.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the next splash screen create a new LoaderTask, since this one has already
        // executed.
        LoaderTask.clearInstance();
        // Removes the pending frame changes first so none runs against recycled bitmaps.
        logoHandler.removeCallbacksAndMessages(null);

        for (Bitmap bitmap : logoBitmaps) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        ViewGroup layout = (ViewGroup) findViewById(R.id.loader_root);
        // Recycles bitmaps still held by image views anywhere in the layout, recursing into nested
        // groups.
        clearMemory(layout);
        Kiwi.onDestroy(this);
    }

    private void clearMemory(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ImageView) {
                releaseBitmap((ImageView) v);
            }
            if (v instanceof ViewGroup) {
                clearMemory((ViewGroup) v);
            }
        }
    }

    /**
     * Expects the view's drawable to be a BitmapDrawable; the view is cleared before recycling so
     * it no longer draws the bitmap.
     */
    private void releaseBitmap(ImageView img) {
        if (img != null) {
            Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
            img.setImageBitmap(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Frame resources are named loader_logo1 onwards and stored from index 0; each is scaled to a
     * square of screen width times LOGO_DIM_X, e.g. 296x296 on a 1280-pixel-wide screen.
     */
    private void loadLogos() {
        logoBitmaps = new Bitmap[ANIM_FRAMES];
        for (int i = 0; i < ANIM_FRAMES; i++) {
            int id = getResources().getIdentifier("loader_logo" + (i + 1), "drawable", getPackageName());
            logoBitmaps[i] = getScaledBitmap(id, (int) (screenWidth * LOGO_DIM_X), (int) (screenWidth * LOGO_DIM_X));
        }
    }

    private void setUpLayout() {
        ImageView bg = (ImageView) findViewById(R.id.loader_bg);
        bg.setImageBitmap(getScaledBitmap(R.drawable.loader_bg_landscape, screenWidth, screenHeight));

        ImageView weldevo = (ImageView) findViewById(R.id.loader_weldevo);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (screenWidth * TEXT_DIM_X),
                (int) (screenHeight * TEXT_DIM_Y));
        params.gravity = Gravity.CENTER;
        weldevo.setLayoutParams(params);
        weldevo.setImageBitmap(getScaledBitmap(R.drawable.loader_weldevo, (int) (screenWidth * TEXT_DIM_X),
                (int) (screenHeight * TEXT_DIM_Y)));

        // The logo view box uses LOGO_DIM_Y of the height, unlike the square frames from
        // loadLogos.
        logo = (ImageView) findViewById(R.id.loader_logo);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams((int) (screenWidth * LOGO_DIM_X),
                (int) (screenHeight * LOGO_DIM_Y));
        logoParams.gravity = Gravity.CENTER;
        logo.setLayoutParams(logoParams);
        logo.setImageBitmap(logoBitmaps[0]);
    }

    /**
     * Schedules every frame change up front: each run of ANIM_FRAMES frames starts after an extra
     * ANIM_PAUSE and steps by ANIM_FREQ. Frame 0 shows at 2000 ms, frames 1 to 9 at 2100 to 2900,
     * the next frame 0 at 5000, and the last of the 950 posts at 284900 ms.
     */
    private void startLogoAnimation() {
        int time = 0;
        for (int i = 0; i < 950; i++) {
            final int j = i % ANIM_FRAMES;
            if (j == 0) {
                time += ANIM_PAUSE;
            }
            Runnable runnable = new Runnable() {
                public void run() {
                    logo.setImageBitmap(logoBitmaps[j]);
                }
            };
            logoHandler.postDelayed(runnable, time);
            time += ANIM_FREQ;
        }
    }

    /**
     * Two-pass decode: bounds first to pick the sample size, then subsampled pixels scaled to
     * exactly width by height. A width of 0 is derived from the decoded aspect ratio, e.g. a
     * decoded 600x300 image at height 150 gives width 300.
     */
    private Bitmap getScaledBitmap(int id, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap fullSizeBitmap = BitmapFactory.decodeResource(getResources(), id, options);

        int fullSizeHeight = fullSizeBitmap.getHeight();
        double coeff = (double) fullSizeHeight / height;
        if (width == 0) {
            width = (int) (fullSizeBitmap.getWidth() / coeff);
        }

        return Bitmap.createScaledBitmap(fullSizeBitmap, width, height, true);
    }

    /**
     * Returns 1 when the image already fits; e.g. 1920x1080 asked for 1280x720 stays at 1 because
     * the halved height 540 is not above 720.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Read from LoaderTask threads to detect STOPPED.
     */
    public static State getState() {
        return state;
    }

//Copies assets to user-accessible files. Purpose is to allow access to Tracks.
    private boolean copyAssets(String SOURCE_PATH) {
        AssetManager assetManager = getAssets();
        String[] files = null;
        // Check for successful listing of files:
        try {
            // list returns entry names relative to SOURCE_PATH, which are joined back to it when
            // each file is opened.
            files = assetManager.list(SOURCE_PATH);
            Log.e("Assets","List: "+files);
        } catch (IOException e) { //if failed to obtain file listing.
            Log.e("tag", "Failed to get asset file list.", e);
            return false;
        }
        // Copy all files
        for(String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                // Open current asset file to input stream:
                in = assetManager.open(SOURCE_PATH+"/"+filename);
                // Each file goes to the folder from getExternalSDCardDirectory under its asset
                // name, and FileOutputStream replaces any existing file.
                File outFile = new File(getExternalSDCardDirectory(), filename);
                out = new FileOutputStream(outFile);
                Log.d("SciezkaZapisu",  "Przenoszenie: "+out);
                // Copy file
                copyFile(in, out);
                // Streams are nulled after a successful close so the finally block does not close
                // them again.
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
                // The first failing file stops the copy, leaving later files uncopied, and the
                // method reports false.
                return false;
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    Log.e("tag", "Failed to close asset file: " + filename, e);
                }
            }
        }
        return true;
    }
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes read so a short
        // last chunk is not padded.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
    /*
   * Returns the User-Accessible SDCard Directory
 * */
    public File getExternalSDCardDirectory() {
        // The path we're retrieving is the path that can be accessed by the user.
        File path = new File(Environment.getExternalStorageDirectory(),PianoConst.FOLDER_NAME);
        // The mkdirs result is ignored; isDirectory alone decides whether to fall back.
        path.mkdirs();
        if(!path.isDirectory()){
            //User tracks unable to be accessible at this path.
            path = new File(getFilesDir(), PianoConst.FOLDER_NAME);
            //Create the directory.
            path.mkdirs();
        }
        Log.d("SciezkaZapisu",  "Za\u0142adowana scie\u017cka: "+path);
        return path;
    }

    /**
     * Releases the wake lock taken in onStartSplashActivity; super.onStop is called here because
     * Activity requires overrides to call through.
     */
    private void onStopSplashActivity() {
        wl.release();
        super.onStop();
    }

    /**
     * Each start acquires a new screen-dim wake lock, kept until the matching onStop.
     */
    private void onStartSplashActivity() {
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wl.acquire();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first; the framework handler runs only when Kiwi does not consume
        // it.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {

        // Kiwi may supply the dialog; otherwise the framework default is used.
        Dialog result = Kiwi.onCreateDialog(this, id);

        if (result != null) {
            return result;
        }

        return super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {

        // Kiwi is given only the id; args reach only the framework fallback.
        Dialog result = Kiwi.onCreateDialog(this, id);

        if (result != null) {
            return result;
        }

        return super.onCreateDialog(id, args);
    }


    @Override
    public void onStart() {
        // The helper calls super.onStart and takes the wake lock before Kiwi is notified.
        onStartSplashActivity();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        // The helper releases the wake lock and calls super.onStop before Kiwi is notified.
        onStopSplashActivity();
        Kiwi.onStop(this);
    }
}

/*
 * Runs the splash-phase loading and later ad display. A singleton background task preloads the
 * full-screen and banner ads, then polls until preloading is done and a minimum wait has passed,
 * or until the maximum wait is exceeded or the splash screen stops, before opening the main
 * activity. Nested AdLoaderTask instances post each ad load to the UI thread and poll that ad's
 * state. The shared startTime, preloadingCompleted and the per-ad state kept in AdName values link
 * these tasks. Show times recorded when an interstitial closes limit how often full-screen ads
 * appear, and closing one queues its reload.
 */
package com.weldevo.piano.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.weldevo.piano.Common.PlaySound;
import com.weldevo.piano.Piano;

/**
 * Obtained only through getInstance; clearInstance lets a later getInstance build a fresh task,
 * since an AsyncTask instance can execute only once.
 */
public class LoaderTask extends AsyncTask<Void, Void, Void> {

    /**
     * Result of isWaitOK: WAITING before the minimum wait, TOO_LONG past the maximum, READY in
     * between.
     */
    enum WaitState {
        WAITING, READY, TOO_LONG
    }

    private static LoaderTask instance = null;

    private Activity activity;
    /**
     * Written by AdLoaderTask callbacks on the UI thread and read by the polling loop in
     * doInBackground, hence volatile.
     */
    private volatile boolean preloadingCompleted = false;
    private boolean adLoaderReady = true;
    private long startTime = 0;

    private AdManager adManager;

    private LoaderTask() {
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the shared task, rebinding the activity and replacing the AdManager on every call,
     * so later ad calls use the most recent activity.
     */
    public static LoaderTask getInstance(Activity activity) {
        if (instance == null) {
            instance = new LoaderTask();
        }
        instance.adManager = new AdManager(activity);
        instance.activity = activity;
        return instance;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("LoaderTask", "INTERNET: " + isOnline());

        // AsyncTask.execute runs onPreExecute synchronously, so the nested loader below also sets
        // startTime before any background work starts.
        preloadingCompleted = false;
        new AdLoaderTask(true).execute(AdName.FULL, AdName.BANNER);
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Keeps polling while ads are still preloading or the minimum wait has not passed; e.g.
        // with ads ready after 500 ms and a longer minimum, the loop runs on until the minimum is
        // reached. The break below ends it early when the splash screen stops or the maximum wait
        // is exceeded, even if preloading is unfinished.
        while (!preloadingCompleted || isWaitOK(startTime) == WaitState.WAITING) {
            if (SplashActivity.getState() == SplashActivity.State.STOPPED
                    || isWaitOK(startTime) == WaitState.TOO_LONG) {
                break;
            }
            try {
                Thread.sleep(Const.REFRESH);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs on the UI thread; if the splash screen was paused (STOPPED), no main activity is
        // started, so leaving the splash screen cancels the transition.
        if (SplashActivity.getState() != SplashActivity.State.STOPPED) {
            Intent intent = new Intent(activity, Const.mainActivity);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static BitmapData[] getBitmaps() {
        return Const.bitmaps;
    }

    public boolean isBitmapPreLoad() {
        return Const.bitmapPreLoad;
    }

    /**
     * True only when an active network exists and is connected or connecting; it uses the bound
     * activity, so getInstance must have been called first.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Attached just before an interstitial is shown. Closing it or leaving the app through it
     * records the show time, drops the used ad objects and reloads the same ad. A load failure
     * only marks it ERROR.
     */
    public class InterstitialAdListener extends AdListener {

        private AdName adName;

        public InterstitialAdListener(AdName adName) {
            this.adName = adName;
        }

        @Override
        public void onAdClosed() {
            long curTime = System.currentTimeMillis();
            adName.setTimeShowed(curTime);
            adName.setAdView(null);
            adName.setInterstitial(null);
            // NULL state with cleared references marks the slot empty before the reload; the
            // reload runs in preload mode, so it also resets and later sets preloadingCompleted.
            adName.setState(AdName.AdState.NULL);
            new AdLoaderTask(true).execute(adName);
            super.onAdClosed();
        }

        @Override
        public void onAdLeftApplication() {
            long curTime = System.currentTimeMillis();
            adName.setTimeShowed(curTime);
            adName.setAdView(null);
            adName.setInterstitial(null);
            adName.setState(AdName.AdState.NULL);
            new AdLoaderTask(true).execute(adName);
            super.onAdLeftApplication();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            adName.setState(AdName.AdState.ERROR);
            Log.d("LoaderTask", "Failed to load ad: " + AdName.getErrorReason(errorCode));
        }
    }

    /**
     * Shows the interstitial only if it is loaded and at least FULL_SCREEN_TIME_LIMIT ms have
     * passed since the latest recorded show of any full-screen ad. For example, a last show at
     * t=10000 and now t=40000 gives 30000 elapsed, which must reach the limit. With no recorded
     * show the last time is 0, so the elapsed value is the whole current epoch time.
     */
    public void showFullScreenAd(AdName adName) {
        InterstitialAd interstitial = adName.getInterstitial();
        if (interstitial != null && interstitial.isLoaded()) {
            long curTime = System.currentTimeMillis();
            long lastFullAdShowed = getLastFullAdShowed();
            if (curTime - lastFullAdShowed >= Const.FULL_SCREEN_TIME_LIMIT) {

                Log.d("LoaderTask", "Showing ad: " + adName.toString());

                // Set right before showing so that close and leave events record the time and
                // trigger a reload.
                interstitial.setAdListener(new InterstitialAdListener(adName));
                interstitial.show();
            }
            else {
                Log.d("LoaderTask", "Can't showScreenAd: " + adName.toString()
                    + ". Time passed: " + (curTime - lastFullAdShowed));
            }
        }
        else {
            Log.d("LoaderTask", "Ad not loaded: " + adName.toString());
        }
    }

    /**
     * Resets every AdName to empty and zeroes show times, which also lifts the full-screen time
     * limit for the next showFullScreenAd.
     */
    public void clearLoadedAds() {
        Log.d("LoaderTask", "Ads cleared");
        for (AdName adName : AdName.values()) {
            adName.setTimeShowed(0);
            adName.setAdView(null);
            adName.setInterstitial(null);
            adName.setState(AdName.AdState.NULL);
        }
    }

    public void clearLoadedBitmaps(BitmapData[] bitmaps) {
    }

    public void loadBanner() {
        adManager.loadAdView(AdName.BANNER);
    }

    /**
     * A banner that exists and has not failed is attached only once LOADED. A missing or failed
     * banner is reloaded, and the view that getAdView returns afterwards is attached and resumed.
     */
    public void onBannerAdResume(RelativeLayout layout, AdName adName) {
        if (adName.getAdView() != null && adName.getState() != AdName.AdState.ERROR) {
            if (adName.getState() == AdName.AdState.LOADED) {
                adManager.addView(layout, adName.getAdView());
                adName.getAdView().resume();
            }
            else {
                Log.d("LoaderTask", "AdView not loaded");
            }
        }
        else {
            loadBanner();
            adManager.addView(layout, adName.getAdView());
            adName.getAdView().resume();
        }
    }

    /**
     * Pausing also detaches the banner from its parent so onBannerAdResume can add it to a new
     * layout, since a view can have only one parent.
     */
    public void onBannerAdPause(AdName adName) {
        if (adName.getAdView() != null) {
            adName.getAdView().pause();
            ViewGroup parent = (ViewGroup) adName.getAdView().getParent();
            if (parent != null) {
                parent.removeView(adName.getAdView());
            }
        }
    }

    /**
     * Only destroys the view; the AdName keeps its reference and state.
     */
    public void onBannerAdDestroy(AdName adName) {
        if (adName.getAdView() != null) {
            adName.getAdView().destroy();
        }
    }

    private void loadBitmaps() {

        // BitmapData sizes are fractions of the screen; e.g. 0.5 by 0.25 on a 1280x720 screen
        // gives 640x180, and a width fraction of 0 makes getScaledBitmap derive the width from the
        // aspect ratio.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        for (BitmapData bitmapData : Const.bitmaps) {
            int id = bitmapData.getID();
            double width = bitmapData.getWidth();
            double height = bitmapData.getHeight();
            bitmapData.setBitmap(getScaledBitmap(id, (int) (screenWidth * width), (int) (screenHeight * height)));
            Log.d("LoaderTask", "Bitmap loaded: " + bitmapData.getName());
        }
    }

    /**
     * Decodes in two passes: first only the bounds, to choose a power-of-two sample size, then the
     * subsampled pixels, which are finally scaled to the exact size.
     */
    private Bitmap getScaledBitmap(int id, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), id, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap fullSizeBitmap = BitmapFactory.decodeResource(activity.getResources(), id, options);

        int fullSizeHeight = fullSizeBitmap.getHeight();
        // Ratio of decoded to requested height, used only when width is 0 to keep the aspect
        // ratio; e.g. a decoded 400x200 image asked for height 100 gives coeff 2 and width 200.
        double coeff = (double) fullSizeHeight / height;
        if (width == 0) {
            width = (int) (fullSizeBitmap.getWidth() / coeff);
        }

        return Bitmap.createScaledBitmap(fullSizeBitmap, width, height, true);
    }

    /**
     * Doubles the sample size while both halved sides, divided by it, still exceed the request;
     * e.g. 2000x1000 asked for 300x150 gives 4, so 500x250 is decoded.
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
     * Loads the given ads one after another; in preload mode its start and end also drive
     * preloadingCompleted, which the outer task waits on.
     */
    class AdLoaderTask extends AsyncTask<AdName, Void, Void> {

        private boolean preload;

        public AdLoaderTask(boolean preload) {
            this.preload = preload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (preload) {
                preloadingCompleted = false;
            }

            // startTime is shared with the outer task, so starting any loader restarts the
            // MIN_WAIT and MAX_WAIT clock for both wait loops.
            startTime = System.currentTimeMillis();
            adLoaderReady = false;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Also runs when doInBackground returned early on a timeout or stop, so preloading
            // counts as completed either way.
            if (preload) {
                preloadingCompleted = true;
            }

            adLoaderReady = true;
        }

        @Override
        protected Void doInBackground(AdName... adNames) {

            // Creates the app's sound player on this background thread each time a loader runs,
            // before any ad work.
            Piano.snd = new PlaySound(activity);

            if (isOnline()) {
                for (final AdName adName : adNames) {
                    Log.d("AdLoaderTask", "Loading Ad: " + adName.toString());
                    // Set before posting the load so the wait loop below cannot see a leftover
                    // state; the loop ends once the state changes, e.g. to ERROR in
                    // onAdFailedToLoad.
                    adName.setState(AdName.AdState.NOT_LOADED);
                    // Ad objects are created and loaded on the UI thread; this thread only waits.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (adName.isFullScreen()) {
                                adManager.loadInterstitialAd(adName);
                            }
                            else {
                                adManager.loadAdView(adName);
                            }
                        }
                    });
                    while (adName.getState() == AdName.AdState.NOT_LOADED) {
                        if (isWaitOK(startTime) == WaitState.TOO_LONG
                                || (preload && SplashActivity.getState() == SplashActivity.State.STOPPED)) {
                            // Returning here skips any remaining ads; the MAX_WAIT limit covers
                            // the whole batch because startTime is set once per loader.
                            return null;
                        }
                        try {
                            Thread.sleep(Const.REFRESH);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("AdLoaderTask", "Ad: " + adName.toString() + ". State: " + adName.getState().toString());
                }
            }
            else {
                Log.d("AdLoaderTask", "No internet connection");
            }

            return null;
        }

    }

    /**
     * Boundaries count as READY: exactly MIN_WAIT or exactly MAX_WAIT elapsed returns READY.
     */
    private WaitState isWaitOK(long startTime) {
        long curTime = System.currentTimeMillis();
        if (curTime - startTime < Const.MIN_WAIT) {
            return WaitState.WAITING;
        }
        if (curTime - startTime > Const.MAX_WAIT) {
            return WaitState.TOO_LONG;
        }
        return WaitState.READY;
    }

    /**
     * Latest show time among full-screen ads, or 0 when none has been shown or after
     * clearLoadedAds.
     */
    private long getLastFullAdShowed() {
        long lastFullAdShowed = 0;
        for (AdName adName : AdName.values()) {
            if (adName.isFullScreen() && adName.getTimeShowed() > lastFullAdShowed) {
                lastFullAdShowed = adName.getTimeShowed();
            }
        }
        return lastFullAdShowed;
    }

}

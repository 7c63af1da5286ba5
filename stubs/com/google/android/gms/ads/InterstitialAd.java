// Stand-in for the Google Mobile Ads full-screen ad (old API): it never loads; loadAd ends in no
// fill, reported on the main thread to the AdListener set by then, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The result arrives later; like the ad SDK, it goes to the listener set when it arrives. */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AdRequest.noFill(adListener);
            }
        });
    }

    public boolean isLoaded() {
        // Always false here, whereas in the SDK it is true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}

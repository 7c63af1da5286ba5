// Stand-in for the Google Mobile Ads ad size (old API, with smart banners): a smart banner is full
// width and 32, 50 or 90 dp high for screens up to 400, up to 720 or over 720 dp high.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width == FULL_WIDTH ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenDp = metrics.heightPixels / metrics.density;
        int dp = height != AUTO_HEIGHT ? height : screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(dp * metrics.density);
    }
}

// Stand-in for the Google Mobile Ads native-ad options (old API): holds the options, nothing reads them.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final class Builder {
        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

// Stand-in for play-services-ads' NativeAd: the base of the test ads, with a plain image.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public static class Image {
        private final Drawable mDrawable;

        Image(int color) {
            mDrawable = new ColorDrawable(color);
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }
}

// Stand-in for play-services-ads' InterstitialAd: loaded on the main loop after loadAd; show() opens nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** The ad is used up, as a shown ad is. */
    public void show() {
        mLoaded = false;
    }
}

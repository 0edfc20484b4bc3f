// Stand-in for play-services-ads' AdLoader: each load delivers one plain test ad of a requested kind
// (app-install and content ads in turn when both are requested) on the main loop.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private static int sLoads = 0;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener mContentListener;

    private AdLoader(Builder builder) {
        mAppInstallListener = builder.mAppInstallListener;
        mContentListener = builder.mContentListener;
    }

    public void loadAd(AdRequest request) {
        // The real loader fetches ads and may fail; this one posts a local test ad and never calls
        // an AdListener. With both listeners set, the static sLoads shared by all loaders
        // alternates: 0 gives app-install, 1 content.
        final boolean appInstall = mAppInstallListener != null && (mContentListener == null || sLoads++ % 2 == 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appInstall) {
                    mAppInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd());
                } else if (mContentListener != null) {
                    mContentListener.onContentAdLoaded(new NativeContentAd());
                }
            }
        });
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener = null;
        private NativeContentAd.OnContentAdLoadedListener mContentListener = null;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mAppInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

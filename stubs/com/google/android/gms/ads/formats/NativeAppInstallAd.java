// Stand-in for play-services-ads' NativeAppInstallAd: a plain test ad.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final Image mIcon = new Image(0xFF4CAF50);

    /**
     * Fixed values for every ad; the real ad returns served assets.
     */
    public CharSequence getHeadline() {
        return "Test ad: sample app";
    }

    public CharSequence getCallToAction() {
        return "Install (test ad)";
    }

    public Image getIcon() {
        return mIcon;
    }

    public CharSequence getPrice() {
        return "Free";
    }

    public CharSequence getStore() {
        return "Test store";
    }

    public Double getStarRating() {
        return 4.0;
    }
}

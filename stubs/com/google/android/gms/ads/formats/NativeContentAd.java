// Stand-in for play-services-ads' NativeContentAd: a plain test ad.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final Image mLogo = new Image(0xFF2196F3);

    /**
     * Fixed text; the real ad returns its served assets.
     */
    public CharSequence getHeadline() {
        return "Test ad: sample content";
    }

    public CharSequence getCallToAction() {
        return "Open (test ad)";
    }

    public CharSequence getAdvertiser() {
        return "Test advertiser";
    }

    public Image getLogo() {
        return mLogo;
    }
}

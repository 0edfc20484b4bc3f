// Stand-in for play-services-ads' NativeContentAdView: a FrameLayout that remembers its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    private View mHeadlineView, mCallToActionView, mLogoView, mAdvertiserView;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getLogoView() {
        return mLogoView;
    }

    public void setLogoView(View view) {
        mLogoView = view;
    }

    public View getAdvertiserView() {
        return mAdvertiserView;
    }

    public void setAdvertiserView(View view) {
        mAdvertiserView = view;
    }

    public void setNativeAd(NativeAd ad) {
        // the test ad tracks no impressions or clicks
    }
}

// Stand-in for play-services-ads' NativeAppInstallAdView: a FrameLayout that remembers its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    private View mHeadlineView, mCallToActionView, mIconView, mPriceView, mStarRatingView, mStoreView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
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

    public View getIconView() {
        return mIconView;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public View getPriceView() {
        return mPriceView;
    }

    public void setPriceView(View view) {
        mPriceView = view;
    }

    public View getStarRatingView() {
        return mStarRatingView;
    }

    public void setStarRatingView(View view) {
        mStarRatingView = view;
    }

    public View getStoreView() {
        return mStoreView;
    }

    public void setStoreView(View view) {
        mStoreView = view;
    }

    public void setNativeAd(NativeAd ad) {
        // the test ad tracks no impressions or clicks
    }
}

// Stand-in for play-services-ads' NativeAdView: the FrameLayout base of the native ad views, keeping
// the asset views both kinds have.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View mHeadlineView, mCallToActionView;

    public NativeAdView(Context context, AttributeSet attrs) {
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

    public void setNativeAd(NativeAd ad) {
        // the test ad tracks no impressions or clicks
    }
}

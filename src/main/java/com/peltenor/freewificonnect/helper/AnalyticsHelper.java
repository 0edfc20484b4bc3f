/*
 * Holds one app-wide analytics tracker built from the configured tracking ID, with automatic
 * activity tracking and exception reporting switched on. init must run first. It creates the
 * tracker and replaces any earlier instance, and getInstance returns null until it has run.
 * Callers then send events or screen views through that shared tracker.
 */
package com.peltenor.freewificonnect.helper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peltenor.freewificonnect.constansts.AppConstants;

public class AnalyticsHelper {
    private static AnalyticsHelper instance;
    private Tracker mTracker;

    private AnalyticsHelper(Context context) {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(context).newTracker( AppConstants.GA_TRACKING_ID);
            mTracker.enableAutoActivityTracking(true);
            mTracker.enableExceptionReporting(true);
        }
    }

    public static void init(Context context) {
        instance = new AnalyticsHelper(context);
    }

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action, String label) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public void setScreenName(String screenName) {
        // The screen name is set with a fixed prefix, and the empty screen view hit that follows
        // reports it.
        mTracker.setScreenName("Screen Name~" + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}

// Stand-in for play-services-analytics' Tracker: logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName = null;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Only logs the hit; the real tracker sends it to Google Analytics.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        Log.i("Tracker", mTrackingId + " " + hit);
    }
}

package com.peltenor.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context for static helpers and counts launches for the rate prompt.
 */
@SuppressLint("ApplySharedPref")
public class LibBaseApplication extends Application {
    private static final String RATE_SHARED_PREF = "RATE_SHARED_PREF";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String RATED = "rated";
    // The prompt is due on every fifth launch until the user has answered it.
    private static final int LAUNCHES_PER_PROMPT = 5;

    protected static Context mContext;

    @Override
    public void onCreate() {
        // Set before anything else, because subclasses and classes loaded during start read it.
        mContext = getApplicationContext();
        super.onCreate();
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Counts this launch and tells whether the rate prompt is due.
     */
    public static boolean shouldAskForRate() {
        SharedPreferences preferences = mContext.getSharedPreferences(RATE_SHARED_PREF, MODE_PRIVATE);
        int launchCount = preferences.getInt(LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(LAUNCH_COUNT, launchCount).commit();
        return !preferences.getBoolean(RATED, false) && launchCount % LAUNCHES_PER_PROMPT == 0;
    }

    //Once the user has been sent to rate the app, the prompt is not shown again
    public static void setRated() {
        mContext.getSharedPreferences(RATE_SHARED_PREF, MODE_PRIVATE).edit().putBoolean(RATED, true).commit();
    }
}

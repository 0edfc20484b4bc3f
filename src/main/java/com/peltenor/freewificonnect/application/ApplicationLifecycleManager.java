package com.peltenor.freewificonnect.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered for the application's life; counts the started activities to tell whether the app
 * is in the foreground.
 */
public class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static int sStartedActivities = 0;

    public static boolean isAppInForeground() {
        return sStartedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: logs no events; it records
// the Application for FacebookSdk.getApplicationContext().
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
    }
}

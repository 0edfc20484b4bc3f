// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}

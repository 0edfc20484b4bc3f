package com.peltenor.freewificonnect.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.peltenor.freewificonnect.application.BaseApplication;

import java.util.Collection;

/**
 * Static helpers on strings, collections, resources and the device's connectivity.
 */
public class Utils {

    private Utils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True when any network (Wi-Fi or mobile) is connected.
     */
    public static boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isAirplaneModeOn(Context context) {
        // The setting moved from System to Global in Android 4.2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * The entry name of a resource, e.g. "ic_wifi_signal_1" for R.drawable.ic_wifi_signal_1.
     */
    public static String getNameFromResId(int resId) {
        return BaseApplication.getAppContext().getResources().getResourceEntryName(resId);
    }

    /**
     * The app's drawable with this name, or null when there is none.
     */
    public static Drawable getDrawableByName(String name) {
        Context context = BaseApplication.getAppContext();
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}

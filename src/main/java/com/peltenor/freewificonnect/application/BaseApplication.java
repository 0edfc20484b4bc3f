/*
 * Sets up the app's libraries when the process starts and gives static, process-wide access to
 * stored settings. onCreate registers the background job creator, then initializes image loading,
 * crash reporting, authentication, analytics, Facebook app events, mobile ads and an activity
 * lifecycle listener, in that order. The static getters and setters open the private
 * WIFI_SHARED_PREF file through the inherited mContext and write synchronously with commit; the
 * auto connect check instead reads the default shared preferences. A static map also holds device
 * lists in memory under string keys for the life of the process.
 */
package com.peltenor.freewificonnect.application;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.JobManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.peltenor.application.LibBaseApplication;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.AuthenticationUtils;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.job.WifiJobCreator;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;

import droidninja.filepicker.utils.image.FrescoManager;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;

/**
 * Silences the lint warning about commit(); every writer here blocks until the value is stored,
 * and the boolean commit returns is not checked.
 */
@SuppressLint("ApplySharedPref")
public class BaseApplication extends LibBaseApplication {
    /**
     * Name of the private preferences file used by the accessors; the key constants after it live
     * inside that file.
     */
    private static final String WIFI_SHARED_PREF = "WIFI_SHARED_PREF";
    private static final String LAST_NOTIFICATION_SWIPED = "LAST_NOTIFICATION_SWIPED";
    private static final String FIRST_TIME_USER = "FIRST_TIME_USER";
    private static final String SHOW_NOTIFICATION = "SHOW_NOTIFICATION";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String HOTSPOT_NAME = "hotspot_name";
    private static final String HOTSPOT_PASSWORD = "hotspot_password";
    private static final String HOTSPOT_SECURITY = "hotspot_security";
    private static final String IS_SETUP_GUIDE_REQUIRED = "is_setup_guide_required";
    private static final String SYNC_WIFI_FIRST_TIME = "sync_wifi_first_time";

    @Override
    public void onCreate() {
        // The superclass runs first; the static accessors below rely on the inherited mContext and
        // getAppContext.
        super.onCreate();

        // Initialize job manager
        JobManager.create(this).addJobCreator(new WifiJobCreator(this));

        FrescoManager.init(this);

        try {
            // A NoClassDefFoundError from the crash reporting setup is caught and printed, so
            // startup carries on without it.
            Fabric.with(this, new Crashlytics());
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        // Both helpers receive the application context, which outlives any single activity.
        AuthenticationUtils.init(getApplicationContext());
        AnalyticsHelper.init(getApplicationContext());

        // Reports an app activation event to the Facebook SDK.
        AppEventsLogger.activateApp(this);

        // Initialize Mobile Ads with the AdMob app ID
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // ApplicationLifecycleManager receives callbacks for every activity created in this
        // process from here on.
        registerActivityLifecycleCallbacks(new ApplicationLifecycleManager());
    }

    private static final String AUTO_TURN_OFF_TIME = "auto_turn_off_time";
    private static final String SLEEP_ON_TIME = "sleep_on_time";
    private static final String SLEEP_OFF_TIME = "sleep_off_time";
    private static final String SLEEP_MODE_ENABLED = "sleep_mode_enabled";
    private static final String SLEEP_MODE_ACTIVATED = "sleep_mode_activated";
    private static final String LOW_BATTERY_MODE_ENABLED = "low_battery_mode_enabled";
    private static final String WIFI_DISABLED_SMARTLY = "wifi_disabled_smartly";
    /**
     * Held only in memory, so it is null after each process start until setP2pMacAddress is
     * called.
     */
    private static String p2pMacAddress;

    /**
     * Device lists keyed by string, kept only while the process lives; nothing here writes them to
     * storage.
     */
    private static HashMap<String, List<NetworkDeviceModel>> networkMap = new HashMap<>();

    public static String getP2pMacAddress() {
        return p2pMacAddress;
    }

    public static void setP2pMacAddress(String p2pMacAddress) {
        BaseApplication.p2pMacAddress = p2pMacAddress;
    }

    //Check whether auto connect preference is set or not
    public static boolean shouldAutoConnect() {
        // Unlike the other accessors, this reads the default shared preferences with a key taken
        // from a string resource, and treats an unset value as true.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(mContext.getString(R.string.wifi_auto_connect), true);
    }

    //Get last notification hide time
    public static long getLastNotiSwipedTime() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Returns 0 when no swipe has been recorded yet.
        return wifiSharedPreferences.getLong(LAST_NOTIFICATION_SWIPED, 0l);
    }

    //Set current time as last notification hide time
    public static void setCurrentTimeAsLastNotiSwipedTime() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        // Stores wall clock milliseconds since the epoch, so later reads can be compared with
        // System.currentTimeMillis.
        wifiSharedPreferences.edit().putLong(LAST_NOTIFICATION_SWIPED, currentTime).commit();
    }

    //A flag to check whether user is first time user
    public static boolean isFirstTimeUser() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Defaults to true until resetFirstTimeUser stores false; nothing in this class sets it
        // back to true.
        return wifiSharedPreferences.getBoolean(FIRST_TIME_USER, true);
    }

    //Set first time user to false once launched
    public static void resetFirstTimeUser() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Written synchronously, so the next isFirstTimeUser call already sees false.
        wifiSharedPreferences.edit().putBoolean(FIRST_TIME_USER, false).commit();
    }

    //Return whether notification is displayed or not
    public static boolean isShowNotification() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Notifications are shown by default until false is stored through setShowNotification.
        return wifiSharedPreferences.getBoolean(SHOW_NOTIFICATION, true);
    }

    //Set whether notification to be displayed
    public static void setShowNotification(boolean showNotification) {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        wifiSharedPreferences.edit().putBoolean(SHOW_NOTIFICATION, showNotification).commit();
    }

    //Get country code
    public static String getCountryCode() {
        SharedPreferences preferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Null until a country code has been saved.
        return preferences.getString(KEY_COUNTRY_CODE, null);
    }

    //Set country code
    public static void setCountryCode(String countryCode) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putString(KEY_COUNTRY_CODE, countryCode);
        editor.commit();
    }

    //Set hotspot name
    public static void setHotspotName(String hotspotName) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putString(HOTSPOT_NAME, hotspotName);
        editor.commit();
    }

    //Get Hotspot name
    public static String getHotspotName() {
        SharedPreferences preferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Falls back to the device model name from Build.MODEL when no hotspot name was saved.
        return preferences.getString(HOTSPOT_NAME, Build.MODEL);
    }

    //Set hotspot security
    public static void setHotspotSecurity(boolean secured) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putBoolean(HOTSPOT_SECURITY, secured);
        editor.commit();
    }

    //Get hotspot security
    public static boolean getHotspotSecurity() {
        SharedPreferences preferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Unsecured by default when nothing was saved.
        return preferences.getBoolean(HOTSPOT_SECURITY, false);
    }

    //Set hotspot password
    public static void setHotspotPassword(String hotspotPassword) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putString(HOTSPOT_PASSWORD, hotspotPassword);
        editor.commit();
    }

    //Get hotspot password
    public static String getHotspotPassword() {
        SharedPreferences preferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Falls back to the default_password string resource when no password was saved.
        return preferences.getString(HOTSPOT_PASSWORD, getAppContext().getString(R.string.default_password));
    }

    public static void setAutoTurnOffTime(long time) {
        // Times are stored as raw long values; this class does not interpret their units.
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putLong(AUTO_TURN_OFF_TIME, time);
        editor.commit();
    }

    public static long getAutoTurnOffTime() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Returns 0 when no auto turn off time was stored; the sleep on and off times below use
        // the same default.
        return wifiSharedPreferences.getLong(AUTO_TURN_OFF_TIME, 0l);
    }

    public static void setSleepOnTime(long time) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putLong(SLEEP_ON_TIME, time);
        editor.commit();
    }

    public static long getSleepOnTime() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        return wifiSharedPreferences.getLong(SLEEP_ON_TIME, 0l);
    }

    public static void setSleepOffTime(long time) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putLong(SLEEP_OFF_TIME, time);
        editor.commit();
    }

    public static long getSleepOffTime() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        return wifiSharedPreferences.getLong(SLEEP_OFF_TIME, 0l);
    }

    public static void setSleepModeEnabled(boolean enabled) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putBoolean(SLEEP_MODE_ENABLED, enabled);
        editor.commit();
    }

    public static boolean isSleepModeEnabled() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Sleep mode, low battery mode and the smart disable flag all default to false.
        return wifiSharedPreferences.getBoolean(SLEEP_MODE_ENABLED, false);
    }

    //Whether sleep mode is currently activated
    public static boolean isSleepModeActivated() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Stored under its own key, separate from SLEEP_MODE_ENABLED; setting one never changes
        // the other.
        return wifiSharedPreferences.getBoolean(SLEEP_MODE_ACTIVATED, false);
    }

    public static void setSleepModeActivated(boolean enabled) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putBoolean(SLEEP_MODE_ACTIVATED, enabled);
        editor.commit();
    }

    public static boolean isLowBatteryModeEnabled() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        return wifiSharedPreferences.getBoolean(LOW_BATTERY_MODE_ENABLED, false);
    }

    public static void setLowBatteryModeEnabled(boolean enabled) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putBoolean(LOW_BATTERY_MODE_ENABLED, enabled);
        editor.commit();
    }

    public static boolean isWifiDisabledSmartly() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        return wifiSharedPreferences.getBoolean(WIFI_DISABLED_SMARTLY, false);
    }

    public static void setWifiDisabledSmartly(boolean enabled) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putBoolean(WIFI_DISABLED_SMARTLY, enabled);
        editor.commit();
    }

    public static boolean isSetupGuideRequired() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Defaults to true, so the setup guide counts as required until false is stored.
        return wifiSharedPreferences.getBoolean(IS_SETUP_GUIDE_REQUIRED, true);
    }

    public static void setSetupGuideRequired(boolean required) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putBoolean(IS_SETUP_GUIDE_REQUIRED, required);
        editor.commit();
    }

    public static boolean isSyncWifiFirstTime() {
        SharedPreferences wifiSharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE);
        // Also true until cleared with setSyncWifiFirstTime(false).
        return wifiSharedPreferences.getBoolean(SYNC_WIFI_FIRST_TIME, true);
    }

    public static void setSyncWifiFirstTime(boolean syncFirstTime) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(WIFI_SHARED_PREF, MODE_PRIVATE).edit();
        editor.putBoolean(SYNC_WIFI_FIRST_TIME, syncFirstTime);
        editor.commit();
    }

    public static void addDevicesToMap(String key, List<NetworkDeviceModel> devicesList) {
        // Stores the list reference itself and replaces any earlier list under the same key.
        networkMap.put(key, devicesList);
    }

    public static List<NetworkDeviceModel> getDevices(String key) {
        // Returns null for a key that was never added.
        return networkMap.get(key);
    }
}

/*
 * Tests HomeActivity's feed, setup guide and toolbar Wi-Fi switch against the replacement server
 * and Robolectric's location, Wi-Fi and looper shadows. setUp starts from fresh singletons, starts
 * the server, grants fine location and opens the database before any test builds Home through
 * startHome. tearDown takes the activity through to destroy, then closes the database and clears
 * the current location and singletons. Tests feed scan results and GPS fixes in, then poll with
 * await, because scans and downloads post their results to the main looper.
 */
package com.peltenor.freewificonnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.Singletons;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.helper.HttpUtility;
import com.peltenor.freewificonnect.holders.WifiListItemHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.PlatformSignalLevels.class)
public class HomeActivityTest {

    // Robolectric's WifiManager gives every RSSI the top level; this uses the platform's -100..-55 dBm scale.
    @Implements(WifiManager.class)
    public static class PlatformSignalLevels extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            // Maps -100 dBm and below to 0, -55 and above to the top level, and interpolates
            // linearly in between with integer division. With numLevels 4, -90 gives 10*3/45 = 0
            // and -60 gives 40*3/45 = 2.
            return rssi <= -100 ? 0 : rssi >= -55 ? numLevels - 1 : (rssi + 100) * (numLevels - 1) / 45;
        }
    }

    private Application app;
    private LocationManager locationManager;
    /**
     * Kept so tearDown can end the activity's lifecycle. It stays null when a test never calls
     * startHome.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Shared singletons are reset so state left by an earlier test in the same JVM does not
        // carry over.
        Singletons.reset();
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        // Home's location flow depends on this permission being granted before the activity
        // exists.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Opened here, before the scan and download threads race to create the tables.
        DaoHelper.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Ends the activity before the database it uses is closed below.
            controller.pause().stop().destroy();
        }
        DaoHelper.closeDb();
        // Clears the stored location so one test's fix does not reach the next.
        LocationUtils.setCurrentLocation(null);
        Singletons.reset();
    }

    /**
     * Writes the public fields directly. level is the RSSI in dBm, which PlatformSignalLevels
     * turns into bars.
     */
    private static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    private HomeActivity startHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs whatever setup queued on the main looper before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time and delivered to listeners registered for the
        // GPS provider.
        shadowOf(locationManager).simulateLocation(location);
    }

    // The scan chain and the download run on threads of their own and report on the main looper.
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 1500 polls 20 ms apart, about 30 seconds. Each idle lets results posted from
        // worker threads run on the main looper.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails the test.
        assertTrue(done.call());
    }

    private static String drawableName(View row, int id) {
        ImageView image = row.findViewById(id);
        // getCreatedFromResId gives the resource the drawable came from, and its entry name, such
        // as ic_wifi_open, is looked up only when the image is visible. Otherwise the method
        // returns "gone".
        int resId = shadowOf(image.getDrawable()).getCreatedFromResId();
        return image.getVisibility() == View.VISIBLE ? row.getResources().getResourceEntryName(resId) : "gone";
    }

    @Test
    public void scanAndDownloadFillTheFeedInOrder() throws Exception {
        // The server knows the secured network's password and an open network out of range, near Reykjavik.
        HttpUtility.readMultipleLinesRespone(HttpUtility.sendPostRequest(app.getString(R.string.heroku_end_point, "uploadWifi"),
                "[{\"macAddress\":\"02:00:5e:10:00:02\",\"SSID\":\"Harbour\",\"capability\":\"SECURITY_PSK\","
                        + "\"password\":\"harbour2024\",\"latitude\":64.1466,\"longitude\":-21.9426},"
                        + "{\"macAddress\":\"02:00:5e:10:00:03\",\"SSID\":\"Park\",\"capability\":\"SECURITY_NONE\","
                        + "\"latitude\":64.1500,\"longitude\":-21.9500}]"));
        // A returning user who turned auto-connect off
        BaseApplication.resetFirstTimeUser();
        // apply updates the in-memory preferences at once, so Home reads false when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.wifi_auto_connect), false).apply();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Cafe is open and weak at -90 dBm. Harbour is secured and stronger at -60 dBm.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scan("Cafe", "02:00:5e:10:00:01", "[ESS]", -90),
                scan("Harbour", "02:00:5e:10:00:02", "[WPA2-PSK-CCMP][ESS]", -60)));
        HomeActivity home = startHome();
        // The fix arrives after Home has started and can receive it.
        fix(64.1466, -21.9426);

        final RecyclerView feed = home.findViewById(R.id.wifi_rv);
        final List<View> rows = new ArrayList<>();
        await(() -> {
            // Each poll measures and lays out the feed itself at 720 by 5000 px, tall enough for
            // RecyclerView to bind every row before the children are counted.
            feed.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 720, 5000);
            rows.clear();
            for (int i = 0; i < feed.getChildCount(); i++) {
                // Only WifiListItemHolder rows count, so other children, such as the footer with
                // the map button, are skipped.
                if (feed.getChildViewHolder(feed.getChildAt(i)) instanceof WifiListItemHolder) {
                    rows.add(feed.getChildAt(i));
                }
            }
            // The scan chain that follows the download merges Harbour's password.
            return rows.size() == 3 && "ic_wifi_shared".equals(drawableName(rows.get(2), R.id.img_wifi_icon));
        });
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) rows.get(i).findViewById(R.id.tv_wifi_name)).getText().toString();
        }
        // Free networks (in range before downloaded), then shared; each scanned one shows its own bars.
        assertEquals(Arrays.asList("Cafe", "Park", "Harbour"), Arrays.asList(names));
        assertEquals("ic_wifi_open", drawableName(rows.get(0), R.id.img_wifi_icon));
        assertEquals("ic_wifi_signal_1", drawableName(rows.get(0), R.id.iv_wifi_strength));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.iv_wifi_strength).getVisibility());
        // Park is downloaded, not scanned, so it has no bars and shows its distance from the fix
        // instead.
        assertEquals("~0.3 mi", ((TextView) rows.get(1).findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("ic_wifi_shared", drawableName(rows.get(2), R.id.img_wifi_icon));
        assertEquals("ic_wifi_signal_2", drawableName(rows.get(2), R.id.iv_wifi_strength));
        // The feed's last child is expected to hold the map button.
        assertTrue(feed.getChildAt(feed.getChildCount() - 1).findViewById(R.id.show_map_btn) != null);
    }

    @Test
    public void guideGoesFromLocationOffToDataAvailable() throws Exception {
        // With both providers off, Home opens the guide on its location-off step, as the asserts
        // below check.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        final HomeActivity home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.guide_layer).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.location_off_guide).getVisibility());

        // "Turn on location" opens the platform's location settings; the user turns GPS on there.
        home.findViewById(R.id.btn_turn_on_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started for a result. receiveResult below hands the result back
        // to Home after GPS has been turned on.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        waitingGuideThenDataEndTheGuide(home);
    }

    @Test
    public void retryAfterAirplaneModeWaitsForAFix() throws Exception {
        // With airplane mode on, the guide's button reads Retry instead of leading to settings.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        final HomeActivity home = startHome();
        TextView retry = home.findViewById(R.id.btn_turn_on_location);
        assertEquals(app.getString(R.string.msg_retry), retry.getText().toString());

        // The user leaves airplane mode and turns location on, then taps Retry.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitingGuideThenDataEndTheGuide(home);
    }

    private void waitingGuideThenDataEndTheGuide(final HomeActivity home) throws Exception {
        // Both the settings path and the Retry path must end here, with the location-off step gone
        // and the waiting step shown until a fix arrives.
        assertEquals(View.GONE, home.findViewById(R.id.location_off_guide).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.location_waiting_guide).getVisibility());

        fix(64.1466, -21.9426);
        shadowOf(Looper.getMainLooper()).idle();
        // The fix moves the guide to its data step at once, while the guide layer is hidden later,
        // so that part is awaited.
        assertEquals(View.VISIBLE, home.findViewById(R.id.data_guide).getVisibility());
        await(() -> home.findViewById(R.id.guide_layer).getVisibility() == View.GONE);
        // Once the guide ends, the application no longer reports that the setup guide is required.
        assertFalse(BaseApplication.isSetupGuideRequired());
    }

    @Test
    public void wifiSwitchTurnsWifiOff() throws Exception {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        HomeActivity home = startHome();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        SwitchCompat wifiSwitch = (SwitchCompat) toolbar.getMenu().findItem(R.id.switch_wifi).getActionView();
        // The switch starts checked here, and one click turns Wi-Fi off through WifiManager.
        assertTrue(wifiSwitch.isChecked());
        wifiSwitch.performClick();
        assertFalse(wifiManager.isWifiEnabled());
    }
}

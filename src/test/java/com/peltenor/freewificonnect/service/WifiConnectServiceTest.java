/*
 * Drives WifiConnectService under Robolectric with faked scan results and checks the notifications
 * and network configurations it produces. Each test fills the shadow WifiManager's scan list with
 * setScan, starts the service through start(), which then waits in awaitScanChain until
 * WifiScanner's task stops running, and only then inspects the shadow NotificationManager or
 * WifiManager. setUp resets Singletons and starts ReplacementServer before every test, and
 * tearDown closes the database and resets Singletons again, so each test begins from reset
 * singletons.
 */
package com.peltenor.freewificonnect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.peltenor.freewificonnect.Singletons;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.shared.task.CallableTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectServiceTest {

    private Application app;
    private WifiManager wifiManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        DaoHelper.closeDb();
        Singletons.reset();
    }

    /**
     * Capabilities alone decide security in these tests: "[ESS]" by itself is an open network,
     * while a WPA2 tag marks a secured one; every entry gets the same level of -50.
     */
    private static ScanResult scan(String ssid, String bssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = -50;
        return result;
    }

    /**
     * Replaces the shadow's whole scan list, so each call describes everything the next scan sees.
     */
    private void setScan(ScanResult... results) {
        List<ScanResult> list = new ArrayList<>();
        for (ScanResult result : results) {
            list.add(result);
        }
        shadowOf(wifiManager).setScanResults(list);
    }

    // Starts the service as WifiSyncJob does (or as Home does, without the flag) and waits for the scan chains.
    private ServiceController<WifiConnectService> start(boolean showNotification) throws Exception {
        Intent intent = new Intent(app, WifiConnectService.class).putExtra("show_notification", showNotification);
        // create() runs onCreate, then startCommand(0, 1) delivers the intent to onStartCommand
        // with no flags and start id 1.
        ServiceController<WifiConnectService> service = Robolectric.buildService(WifiConnectService.class, intent).create().startCommand(0, 1);
        awaitScanChain();
        return service;
    }

    /**
     * Reads WifiScanner's private mWifiTasks by reflection, so renaming that field breaks every
     * test with NoSuchFieldException. It sleeps 20 ms and idles the main looper each round so
     * posted callbacks run, until the task stops running or 500 rounds (about 10 s) pass; a
     * timeout does not fail here but shows up in a later assertion.
     */
    private void awaitScanChain() throws Exception {
        Field tasks = WifiScanner.class.getDeclaredField("mWifiTasks");
        tasks.setAccessible(true);
        for (int i = 0; i < 500 && ((CallableTask) tasks.get(WifiScanner.getInstance())).isRunning(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scanWithTwoFreeNetworksNotifiesUntilSwiped() throws Exception {
        // Two open networks and one WPA2 network, so the title must count 2 free networks.
        setScan(scan("Cafe", "02:00:00:00:00:01", "[ESS]"), scan("Library", "02:00:00:00:00:02", "[ESS]"),
                scan("Home", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]"));
        start(true);

        // getNotification(0) returns the notification the service posted with id 0.
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals(app.getString(R.string.free_wifi_available_text, 2),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap must start its target with free_wifi set to true; the shared-network test below
        // checks that it is false there.
        assertTrue(tap.getBooleanExtra("free_wifi", false));

        // A swipe reaches NotificationCancelledReceiver, which stamps the time and restarts the service
        notificationManager.cancelAll();
        // cancelAll empties the shadow first, so the counts below reflect only what later starts
        // post; sending deleteIntent does what the system does on a swipe.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow application only records the restart without running it, so the test starts
        // the service itself next.
        assertEquals(WifiConnectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Right after the swipe, a scan with the same networks must post nothing.
        start(true);
        assertEquals(0, shadowOf(notificationManager).size());
        // Once the swipe is three hours old, the next scan notifies again
        app.getSharedPreferences("WIFI_SHARED_PREF", Context.MODE_PRIVATE).edit().putLong("LAST_NOTIFICATION_SWIPED",
                System.currentTimeMillis() - Duration.ofHours(3).toMillis()).commit();
        // commit() writes synchronously, so the service reads the time set three hours back; one
        // notification then appears, which holds only while the service's wait after a swipe is
        // three hours or less.
        start(true);
        assertEquals(1, shadowOf(notificationManager).size());
    }

    @Test
    public void sharedNetworkAloneIsNotifiedAsSharedAlsoByAServiceStartedAgain() throws Exception {
        // Stores Home with a PSK password and the same BSSID as the scan, at the coordinates the
        // device is given below, so the scan matches a stored network and the title uses the
        // shared text.
        new WifiModel("02:00:00:00:00:03", "Home", "SECURITY_PSK", "secret", null, null, null, 52.52, 13.41,
                null, null, null, null, null, true).insert();
        setScan(scan("Home", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]"));
        Location here = new Location("gps");
        here.setLatitude(52.52);
        here.setLongitude(13.41);
        // The location is set on the scanner again before the second start, after the first
        // service is destroyed.
        WifiScanner.getInstance().setLocation(here);
        ServiceController<WifiConnectService> first = start(true);
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals(app.getString(R.string.shared_wifi_available_text, 1),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The default of true means a missing extra would also fail: the extra must be present and
        // false.
        assertFalse(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("free_wifi", true));

        // A service started after one that ended still hears the scan broadcasts
        first.destroy();
        WifiScanner.getInstance().setLocation(here);
        ServiceController<WifiConnectService> second = start(true);
        // After clearing notifications, a hand-sent SCAN_RESULTS_AVAILABLE_ACTION checks that the
        // second service reacts to a later scan, not only to its own start.
        notificationManager.cancelAll();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast starts a new scan chain, so it is awaited as a start is.
        awaitScanChain();
        assertEquals(1, shadowOf(notificationManager).size());
        second.destroy();
    }

    @Test
    public void autoConnectJoinsFreeNetworkButNotBlockedOne() throws Exception {
        // An open network stored with its sixth argument set to true; the empty configured list
        // below requires the service never to configure it.
        new WifiModel("02:00:00:00:00:09", "Airport", "SECURITY_NONE", null, null, true, null, null, null,
                null, null, null, null, null, null).insert();
        setScan(scan("Airport", "02:00:00:00:00:09", "[ESS]"));
        // Started without the notification flag, the service is expected to configure a network by
        // itself.
        start(false);
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());

        setScan(scan("Cafe", "02:00:00:00:00:01", "[ESS]"));
        start(false);
        // WifiManager keeps SSIDs in double quotes, so Cafe appears as "Cafe"; the second value of
        // the last enabled network is enableNetwork's disableOthers flag, which must be true.
        assertEquals("\"Cafe\"", wifiManager.getConfiguredNetworks().get(0).SSID);
        assertTrue(shadowOf(wifiManager).getLastEnabledNetwork().second);
    }
}

package com.peltenor.freewificonnect.activity.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.Singletons;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.events.network.DeviceNameChangedEvent;
import com.peltenor.freewificonnect.network.Pinger;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import stubs.server.ReplacementServer;

/** The network scanner with device detail (J19) and the Bonjour browser (J18), on loopback only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NetworkToolsTest {

    /**
     * Holds the fake ARP table for the scan test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void connectToLoopbackWifi() throws Exception {
        // Clears shared state left by an earlier test before the fake link is set up.
        Singletons.reset();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Lab");
        shadowOf(info).setBSSID("02:00:00:00:00:13");
        shadowOf(info).setMacAddress("02:00:00:aa:bb:01");
        // The phone's own address; the scanner's row for this phone must show 127.0.0.1.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        // The link is reported both as the Wi-Fi entry and as the active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        // A sticky DeviceNameChangedEvent would otherwise be delivered to the next test's
        // subscribers.
        EventBus.getDefault().removeStickyEvent(DeviceNameChangedEvent.class);
        DaoHelper.closeDb();
    }

    @Test
    public void sweepListsDevicesWithVendorsAndShowsRename() throws Exception {
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        File arp = folder.newFile("arp");
        // Two entries in the column layout of /proc/net/arp; the MAC prefixes decide the vendors
        // shown.
        Files.write(arp.toPath(), ("IP address  HW type  Flags  HW address  Mask  Device\n"
                + "127.0.0.10  0x1  0x2  00:00:0c:12:34:56  *  wlan0\n"
                + "127.0.0.100  0x1  0x2  b8:27:eb:00:00:01  *  wlan0\n").getBytes());
        // Points Pinger at this file.
        Pinger.arpFilePath = arp.getPath();

        ActivityController<NetworkScannerActivity> scanner = Robolectric.buildActivity(NetworkScannerActivity.class).setup();
        ViewGroup list = scanner.get().findViewById(R.id.devices_list);
        // The row whose vendor came from the 00:00:0c prefix.
        View printer = row(list, "Cisco Systems, Inc");
        assertEquals("127.0.0.10", text(printer, R.id.ip_address));
        assertEquals("127.0.0.100", text(row(list, "Raspberry Pi Foundation"), R.id.ip_address));
        assertEquals("127.0.0.1", text(row(list, scanner.get().getString(R.string.my_phone_text)), R.id.ip_address));
        // The first sweep of a network must not fail in a subscriber (EventBus logs such failures).
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            // Fails with the logged message if any EventBus log entry is at ERROR level.
            assertNotEquals(item.msg, Log.ERROR, item.type);
        }

        printer.performClick();
        // Stopped rather than destroyed, so it can be restarted after the rename.
        scanner.pause().stop();
        // Opens the detail screen with the intent the row click started.
        ActivityController<DeviceDetailActivity> detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                shadowOf(scanner.get()).getNextStartedActivity()).setup();
        assertEquals("Cisco Systems, Inc", text(detail.get().getWindow().getDecorView(), R.id.vendor));
        ((EditText) detail.get().findViewById(R.id.device_name)).setText("Printer");
        shadowOf(detail.get()).clickMenuItem(R.id.save_menu);
        detail.pause().stop().destroy();
        // Coming back to the scanner must show the saved name in place of the vendor.
        scanner.restart().resume();
        assertEquals("127.0.0.10", text(row(list, "Printer"), R.id.ip_address));
        scanner.pause().stop();
    }

    @Test
    public void announcedServiceShowsWithTypeInstanceAndDetails() throws Exception {
        // The printer is announced once the browser listens: a service still probing answers no query, so
        // a browser that starts between its probes and its announcements would never hear of it.
        ActivityController<BonjourActivity> bonjour = Robolectric.buildActivity(BonjourActivity.class).setup();
        // Waits up to 15 seconds for the browser's JmDNS thread and carries on without failing if
        // none appears.
        for (long end = System.currentTimeMillis() + 15000; !jmdnsRuns() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        JmDNS announcer = JmDNS.create(InetAddress.getByName("127.0.0.1"), "lab-host");
        try {
            // Type, name, port 631, weight 0, priority 0 and one text property, which the detail
            // view must show.
            announcer.registerService(ServiceInfo.create("_ipp._tcp.local.", "Lab printer", 631, 0, 0,
                    Collections.singletonMap("note", "Room 13")));
            View frame = bonjour.get().findViewById(R.id.bonjour_frame);
            View type = row((ViewGroup) frame.findViewById(R.id.services_list), "_ipp._tcp.local.");
            assertEquals("1 services", text(type, R.id.sub_service_count));
            type.performClick();
            // Climbs two levels from the matched text to the list passed to row.
            View instance = row((ViewGroup) waitFor(frame, "Lab printer").getParent().getParent(), "Lab printer");
            assertEquals("127.0.0.1", text(instance, R.id.sub_service_ip));
            instance.performClick();
            waitFor(frame, "127.0.0.1:631");
            waitFor(frame, "Room 13");
            assertEquals("local", text(frame, R.id.domain_name));
            bonjour.pause().stop();
        } finally {
            // Closing ends the announcer's threads, which jmdnsRuns would otherwise still find in
            // later tests.
            announcer.close();
        }
    }

    @Test
    public void wifiOnWithoutANetworkShowsNotConnectedAndAStoppedBrowserStartsNoDiscovery() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is on but not connected, with no active network at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<NetworkScannerActivity> scanner = Robolectric.buildActivity(NetworkScannerActivity.class).setup();
        // The enabled broadcast makes the scanner check the link again.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        // Shows the not-connected view and no progress bar.
        assertEquals(View.VISIBLE, scanner.get().findViewById(R.id.no_connected_wifi).getVisibility());
        assertEquals(View.GONE, scanner.get().findViewById(R.id.search_progress_bar).getVisibility());
        scanner.pause().stop();

        // A connection reported just before the browser stops must not start discovery afterwards
        for (long end = System.currentTimeMillis() + 15000; jmdnsRuns() && System.currentTimeMillis() < end; ) {
            // Waits until JmDNS threads from earlier tests end, so any found later were started
            // here.
            Thread.sleep(50);
        }
        ActivityController<BonjourActivity> bonjour = Robolectric.buildActivity(BonjourActivity.class).setup();
        // The connection arrives just before the browser stops.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        bonjour.pause().stop();
        // Runs main-thread work delayed up to a second, which could start discovery after the
        // stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For three seconds, every 50 ms, no JmDNS thread may appear.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            assertFalse(jmdnsRuns());
        }
    }

    private static boolean jmdnsRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // JmDNS threads are recognised by names that start with "JmDNS(".
            if (thread.getName().startsWith("JmDNS(")) return true;
        }
        return false;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until a view under root shows text (ignoring case), and returns it. */
    private static View waitFor(View root, String text) throws Exception {
        // Polls for up to 30 seconds, idling the main looper each round; FIND_VIEWS_WITH_TEXT
        // matches text content ignoring case, and the assertion fails with the text if nothing
        // matches.
        ArrayList<View> found = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30000; found.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        assertFalse("nothing shows " + text, found.isEmpty());
        return found.get(0);
    }

    /** The row of list that shows text. */
    private static View row(ViewGroup list, String text) throws Exception {
        // Climbs from the matched view to its ancestor that is a direct child of list.
        View view = waitFor(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }
}

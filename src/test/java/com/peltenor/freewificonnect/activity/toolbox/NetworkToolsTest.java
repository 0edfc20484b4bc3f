package com.peltenor.freewificonnect.activity.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.ReplacementServer;

/** The network scanner with device detail (J19) and the Bonjour browser (J18), on loopback only. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class NetworkToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void connectToLoopbackWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Lab");
        shadowOf(info).setBSSID("02:00:00:00:00:13");
        shadowOf(info).setMacAddress("02:00:00:aa:bb:01");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeStickyEvent(DeviceNameChangedEvent.class);
        DaoHelper.closeDb();
    }

    @Test
    public void sweepListsDevicesWithVendorsAndShowsRename() throws Exception {
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        File arp = folder.newFile("arp");
        Files.write(arp.toPath(), ("IP address  HW type  Flags  HW address  Mask  Device\n"
                + "127.0.0.10  0x1  0x2  00:00:0c:12:34:56  *  wlan0\n"
                + "127.0.0.100  0x1  0x2  b8:27:eb:00:00:01  *  wlan0\n").getBytes());
        Pinger.arpFilePath = arp.getPath();

        System.err.println("T0 " + System.currentTimeMillis());
        ActivityController<NetworkScannerActivity> scanner = Robolectric.buildActivity(NetworkScannerActivity.class).setup();
        System.err.println("T1 " + System.currentTimeMillis());
        View printer = waitForRow(scanner.get(), "127.0.0.10", "Cisco Systems, Inc");
        assertNotNull(waitForRow(scanner.get(), "127.0.0.100", "Raspberry Pi Foundation"));
        assertNotNull(waitForRow(scanner.get(), "127.0.0.1", RuntimeEnvironment.getApplication().getString(R.string.my_phone_text)));

        printer.performClick();
        scanner.pause().stop();
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                shadowOf(scanner.get()).getNextStartedActivity()).setup().get();
        assertEquals("Cisco Systems, Inc", ((TextView) detail.findViewById(R.id.vendor)).getText().toString());
        ((EditText) detail.findViewById(R.id.device_name)).setText("Printer");
        shadowOf(detail).clickMenuItem(R.id.save_menu);
        detail.finish();
        scanner.restart().resume();
        assertNotNull(waitForRow(scanner.get(), "127.0.0.10", "Printer"));
    }

    /** Waits for the list row of ip that shows text, and returns it. */
    private static View waitForRow(Activity activity, String ip, String text) throws Exception {
        ViewGroup list = activity.findViewById(R.id.devices_list);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int r = 0; r < list.getChildCount(); r++) {
                View row = list.getChildAt(r);
                TextView ipText = row.findViewById(R.id.ip_address);
                ArrayList<View> found = new ArrayList<>();
                row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (ipText != null && ip.contentEquals(ipText.getText()) && !found.isEmpty()) {
                    System.err.println("found " + ip + " at " + System.currentTimeMillis() + " i=" + i);
                    return row;
                }
            }
            Thread.sleep(20);
        }
        StringBuilder dbg = new StringBuilder();
        for (int r = 0; r < list.getChildCount(); r++) { ArrayList<View> all = new ArrayList<>(); dbg.append("\nrow:");
            for (int id : new int[]{R.id.ip_address, R.id.mac_address, R.id.brand_name, R.id.device_name}) { View t = list.getChildAt(r).findViewById(id); if (t != null) dbg.append(((TextView) t).getText()).append(" | "); } }
        throw new AssertionError("no row " + ip + " with " + text + dbg + " count=" + ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount() + " " + System.currentTimeMillis());
    }
}

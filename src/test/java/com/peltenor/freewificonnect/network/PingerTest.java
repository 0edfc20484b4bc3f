/*
 * Checks that Pinger.getDevicesOnNetwork lists each given address that answers. MACs for other
 * hosts come from an ARP table file, and the phone's own MAC comes from WifiInfo. A
 * DeviceAvailableEvent must be posted on the default EventBus for each device returned. The ARP
 * path is redirected to a temporary file through the static arpFilePath field.
 */
package com.peltenor.freewificonnect.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.peltenor.application.LibBaseApplication;
import com.peltenor.freewificonnect.events.network.DeviceAvailableEvent;
import com.peltenor.freewificonnect.model.network.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibBaseApplication.class)
public class PingerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records the IP address from every DeviceAvailableEvent. The method is synchronized to guard
     * the set if events are posted from more than one thread. A TreeSet is used so it compares by
     * content with the key set at the end.
     */
    public static class Collector {
        final Set<String> ips = new TreeSet<>();

        @Subscribe
        public synchronized void onDeviceAvailable(DeviceAvailableEvent event) {
            ips.add(event.getIpAddress());
        }
    }

    @Test
    public void listsAnsweringDevicesWithArpMacsAndThisPhone() throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiInfo).setMacAddress("02:00:00:aa:bb:01");
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        File arp = folder.newFile("arp");
        Files.write(arp.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "127.0.0.2        0x1         0x2         00:00:0c:12:34:56     *        wlan0\n"
                + "127.0.0.3        0x1         0x0         00:00:00:00:00:00     *        wlan0\n").getBytes());
        // A static field, so it stays pointed at this temporary file for the rest of the run.
        Pinger.arpFilePath = arp.getPath();
        Collector collector = new Collector();
        // Registered before the scan so no event is missed, and unregistered once the scan
        // returns.
        EventBus.getDefault().register(collector);

        List<Device> devices = Pinger.getDevicesOnNetwork(Arrays.asList("127.0.0.1", "127.0.0.2", "127.0.0.3"));

        EventBus.getDefault().unregister(collector);
        Map<String, String> macs = new HashMap<>();
        for (Device device : devices) {
            macs.put(device.getIpAddress(), device.getMacAddress());
        }
        assertEquals(3, macs.size());
        assertEquals("02:00:00:aa:bb:01", macs.get("127.0.0.1"));
        assertEquals("00:00:0c:12:34:56", macs.get("127.0.0.2"));
        assertNull(macs.get("127.0.0.3"));
        // Every returned device must have produced an event, and no event may name any other
        // address.
        assertEquals(macs.keySet(), collector.ips);
    }
}

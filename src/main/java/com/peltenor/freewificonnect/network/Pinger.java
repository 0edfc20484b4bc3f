package com.peltenor.freewificonnect.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.events.network.DeviceAvailableEvent;
import com.peltenor.freewificonnect.model.network.Device;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Finds the devices on the local network that answer, with MACs from the ARP table.
 */
public class Pinger {

    /** The kernel's ARP table; a setting so that runs can give their own. */
    public static String arpFilePath = "/proc/net/arp";

    private static final int TIMEOUT_MS = 1000;
    private static final int THREADS = 32;
    private static final String NO_MAC = "00:00:00:00:00:00";

    /**
     * The answering devices of the /24 network "a.b.c" (hosts .1 to .254).
     */
    public static List<Device> getDevicesOnNetwork(String subnetPrefix) {
        List<String> ips = new ArrayList<>();
        for (int i = 1; i < 255; i++) {
            ips.add(subnetPrefix + "." + i);
        }
        return getDevicesOnNetwork(ips);
    }

    /**
     * The devices among ips that answer, probed in parallel, this phone among them when its
     * address is in ips; a DeviceAvailableEvent is posted for each. Never null.
     */
    public static List<Device> getDevicesOnNetwork(List<String> ips) {
        final String ownIp = WiFiUtils.getLocalIpv4Address();
        ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        List<Future<String>> hostNames = new ArrayList<>();
        for (final String ip : ips) {
            hostNames.add(executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    InetAddress address = InetAddress.getByName(ip);
                    if (!ip.equals(ownIp) && !address.isReachable(TIMEOUT_MS)) {
                        return null;
                    }
                    EventBus.getDefault().post(new DeviceAvailableEvent(ip));
                    return address.getHostName();
                }
            }));
        }
        executor.shutdown();

        Map<String, String> arpTable = readArpTable();
        List<Device> devices = new ArrayList<>();
        for (int i = 0; i < ips.size(); i++) {
            String hostName;
            try {
                hostName = hostNames.get(i).get();
            } catch (Exception e) {
                hostName = null;
            }
            if (hostName == null) {
                continue;
            }
            String ip = ips.get(i);
            String mac = ip.equals(ownIp) ? getOwnMacAddress() : arpTable.get(ip);
            devices.add(new Device(ip, mac, hostName.equals(ip) ? null : hostName));
        }
        return devices;
    }

    /** IP -> MAC of the complete entries of the ARP table (read after the probes filled it). */
    private static Map<String, String> readArpTable() {
        Map<String, String> arpTable = new HashMap<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(arpFilePath));
            try {
                // Columns: IP address, HW type, Flags, HW address, Mask, Device; first line is the header.
                String line = reader.readLine();
                while ((line = reader.readLine()) != null) {
                    String[] columns = line.trim().split("\\s+");
                    if (columns.length >= 4 && columns[3].matches("..(:..){5}") && !NO_MAC.equals(columns[3])) {
                        arpTable.put(columns[0], columns[3]);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arpTable;
    }

    private static String getOwnMacAddress() {
        WifiManager wifiManager = (WifiManager) BaseApplication.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}

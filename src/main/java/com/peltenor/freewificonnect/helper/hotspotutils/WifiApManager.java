package com.peltenor.freewificonnect.helper.hotspotutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The device's Wi-Fi hotspot through WifiManager's hidden methods, and its clients from the ARP
 * table.
 */
public class WifiApManager {

    // Where the ARP table is read from.
    public static String ARP_FILE_PATH = "/proc/net/arp";
    private static final int REACHABLE_TIMEOUT = 1000;

    private final WifiManager mWifiManager;

    public WifiApManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * False also where the platform lacks the hidden method.
     */
    public boolean isWifiApEnabled() {
        try {
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks for the hotspot on or off with this configuration; Wi-Fi is turned off first, since
     * the two cannot run together. True when the request was accepted; false where the platform
     * lacks the hidden method.
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfiguration, boolean enabled) {
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            if (enabled) {
                mWifiManager.setWifiEnabled(false);
            }
            return (Boolean) method.invoke(mWifiManager, wifiConfiguration, enabled);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the clients from the ARP table on a worker thread and hands them to the listener on
     * the main thread. Incomplete entries are skipped; with onlyReachables, only the clients that
     * answer are kept.
     */
    public void getClientList(final boolean onlyReachables, final FinishScanListener finishListener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ClientScanResult> result = new ArrayList<>();
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(ARP_FILE_PATH));
                    String line;
                    // Columns: IP address, HW type, Flags, HW address, Mask, Device. The header
                    // line has no MAC in the fourth column, so it is skipped too.
                    while ((line = reader.readLine()) != null) {
                        String[] columns = line.trim().split(" +");
                        if (columns.length < 6 || !columns[3].matches("..:..:..:..:..:..")
                                || columns[3].equals("00:00:00:00:00:00")) {
                            continue;
                        }
                        boolean isReachable = onlyReachables
                                && InetAddress.getByName(columns[0]).isReachable(REACHABLE_TIMEOUT);
                        if (!onlyReachables || isReachable) {
                            result.add(new ClientScanResult(columns[0], columns[3], columns[5], isReachable));
                        }
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishListener.onFinishScan(result);
                    }
                });
            }
        }).start();
    }
}

package com.peltenor.freewificonnect.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.callables.InRangeWifiCallable;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.StringUtils;
import com.peltenor.freewificonnect.helper.WifiHelper;
import com.peltenor.freewificonnect.helper.WifiScanner;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Static Wi-Fi helpers over Android's WifiManager and ConnectivityManager.
 */
public class WiFiUtils {

    private WiFiUtils() {
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Maps a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]", onto a security kind.
     * WPA3 personal (SAE) also takes a password, so it counts as PSK.
     */
    public static NetworkCapabilityEnum getSecurity(String scanCapabilities) {
        if (scanCapabilities == null) {
            return NetworkCapabilityEnum.SECURITY_NONE;
        } else if (scanCapabilities.contains("WEP")) {
            return NetworkCapabilityEnum.SECURITY_WEP;
        } else if (scanCapabilities.contains("PSK") || scanCapabilities.contains("SAE")) {
            return NetworkCapabilityEnum.SECURITY_PSK;
        } else if (scanCapabilities.contains("EAP")) {
            return NetworkCapabilityEnum.SECURITY_EAP;
        }
        return NetworkCapabilityEnum.SECURITY_NONE;
    }

    public static boolean isWifiEnabled(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        getWifiManager(context).setWifiEnabled(enabled);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    /**
     * True when any network (Wi-Fi or mobile) is connected.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isWifiFreeOrPasswordKnown(WifiModel wifiModel) {
        return NetworkCapabilityEnum.SECURITY_NONE.name().equals(wifiModel.getCapability())
                || StringUtils.isNonEmpty(wifiModel.getPassword());
    }

    /**
     * Every network of the current scan, with the configured flags and the stored fields merged.
     */
    public static List<WifiModel> getAllWifiList() {
        WifiManager wifiManager = getWifiManager(BaseApplication.getAppContext());
        return new ArrayList<>(new InRangeWifiCallable(wifiManager.getScanResults(),
                wifiManager.getConfiguredNetworks()).call());
    }

    /**
     * The connected Wi-Fi, taken from the scan when it is there, marked scanned and CONNECTED;
     * null when no Wi-Fi is connected.
     */
    public static WifiModel getConnectedWifi(Context context) {
        WifiInfo wifiInfo = getWifiManager(context).getConnectionInfo();
        if (!isWifiConnected(context) || wifiInfo == null || wifiInfo.getSSID() == null) {
            return null;
        }
        String ssid = wifiInfo.getSSID().replace("\"", "");
        if (ssid.isEmpty() || "<unknown ssid>".equals(ssid)) {
            return null;
        }

        WifiModel connectedWifi = new WifiModel(wifiInfo.getBSSID());
        connectedWifi.setSSID(ssid);
        List<WifiModel> wifiModels = getAllWifiList();
        int index = wifiModels.indexOf(connectedWifi);
        if (index > -1) {
            connectedWifi = wifiModels.get(index);
        } else {
            // Not in the scan: the stored row, if any, gives the rest.
            WifiModel stored = WifiModel.load(wifiInfo.getBSSID());
            if (stored != null) {
                connectedWifi = stored;
                connectedWifi.setSSID(ssid);
            }
            if (connectedWifi.getCapability() == null) {
                connectedWifi.setCapability(NetworkCapabilityEnum.SECURITY_NONE.name());
            }
            connectedWifi.setLevel(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5));
        }
        connectedWifi.setScanned(true);
        connectedWifi.setConnectionState(NetworkInfo.State.CONNECTED);
        return connectedWifi;
    }

    /**
     * Joins the network, reusing its configuration when one exists. Blocks on the WifiManager, so
     * it runs off the main thread.
     */
    public static void connectToNetwork(WifiManager wifiManager, WifiModel wifiModel) {
        String quotedSsid = "\"" + wifiModel.getSSID() + "\"";
        int networkId = -1;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration configuration : configuredNetworks) {
                if (quotedSsid.equals(configuration.SSID)) {
                    networkId = configuration.networkId;
                    break;
                }
            }
        }
        if (networkId == -1) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = quotedSsid;
            String capability = wifiModel.getCapability();
            String quotedPassword = "\"" + wifiModel.getPassword() + "\"";
            if (NetworkCapabilityEnum.SECURITY_WEP.name().equals(capability)) {
                configuration.wepKeys[0] = quotedPassword;
                configuration.wepTxKeyIndex = 0;
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else if (NetworkCapabilityEnum.SECURITY_PSK.name().equals(capability)) {
                configuration.preSharedKey = quotedPassword;
            } else {
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            networkId = wifiManager.addNetwork(configuration);
        }
        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
    }

    /**
     * Forgets every saved network with this SSID.
     */
    public static void removeNetwork(Context context, String ssid) {
        WifiManager wifiManager = getWifiManager(context);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration configuration : configuredNetworks) {
                if (("\"" + ssid + "\"").equals(configuration.SSID)) {
                    wifiManager.removeNetwork(configuration.networkId);
                }
            }
            wifiManager.saveConfiguration();
        }
    }

    /**
     * Hotspot configuration secured with WPA-PSK. Hotspot SSIDs and keys are not quoted.
     */
    public static WifiConfiguration getProtectedWifiConfiguration(String ssid, String password) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = ssid;
        configuration.preSharedKey = password;
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return configuration;
    }

    /**
     * Open hotspot configuration.
     */
    public static WifiConfiguration getOpenWifiConfiguration(String ssid) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = ssid;
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return configuration;
    }

    /**
     * Lists of the scanner's networks under "open_wifi" (free, in range then downloaded) and
     * "shared_wifi" (shared, in range then downloaded). Both keys are always there, each a new
     * list, sorted; a network both in range and downloaded appears once, as in range.
     */
    public static HashMap<String, List<WifiModel>> getTypeBasedList() {
        WifiScanner scanner = WifiScanner.getInstance();
        HashMap<String, List<WifiModel>> result = new HashMap<>();
        result.put("open_wifi", getSortedList(scanner.getFreeInRangeWifi(), scanner.getFreeDownloadedWifi()));
        result.put("shared_wifi", getSortedList(scanner.getSharedInRangeWifi(), scanner.getSharedDownloadedWifi()));
        return result;
    }

    private static List<WifiModel> getSortedList(Collection<WifiModel> inRange, Collection<WifiModel> downloaded) {
        Set<WifiModel> wifiModels = new LinkedHashSet<>();
        if (inRange != null) {
            wifiModels.addAll(inRange);
        }
        if (downloaded != null) {
            wifiModels.addAll(downloaded);
        }
        List<WifiModel> sortedList = new ArrayList<>(wifiModels);
        // As in WifiHelper, a sort that throws leaves the order it reached.
        try {
            Collections.sort(sortedList, WifiHelper.getWifiComparator());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return sortedList;
    }

    /**
     * This device's IPv4 address on the connected Wi-Fi, or null when it has none.
     */
    public static String getLocalIpv4Address() {
        int ipAddress = getWifiManager(BaseApplication.getAppContext()).getConnectionInfo().getIpAddress();
        return ipAddress == 0 ? null : Formatter.formatIpAddress(ipAddress);
    }

    /**
     * This device's IPv4 address in the Wi-Fi Direct group (the p2p interface), which the peer
     * connects back to; the loopback address when there is no such interface.
     */
    public static String getLocalIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getName().startsWith("p2p")) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}

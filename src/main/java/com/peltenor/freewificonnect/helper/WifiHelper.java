/*
 * Turns platform Wi-Fi scan results and saved network configurations into WifiModel lists, merges
 * them into one ordered list, and schedules the sleep-mode alarms. Scan results and saved
 * configurations are converted separately. getWifiList then removes duplicates, copies saved
 * status onto scanned entries and sorts with the shared comparator. Sleep mode keeps its on and
 * off times in BaseApplication. setupAlertsForSleepMode reads them and acts on the current window;
 * when both times have passed it rolls them forward a day before re-arming the two broadcast
 * alarms.
 */
package com.peltenor.freewificonnect.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WifiHelper {

    private WifiHelper() {
    }

    /**
     * Ranks checks in turn: connected first, then connecting, then scanned before unscanned, then
     * higher signal level. A negative result puts lhs first, and the extreme values only carry
     * that sign.
     */
    private static Comparator<WifiModel> WIFI_COMPARATOR = new Comparator<WifiModel>() {
        @Override
        public int compare(WifiModel lhs, WifiModel rhs) {
            if (!(rhs.getConnectionState() == lhs.getConnectionState())) {
                if (NetworkInfo.State.CONNECTED == lhs.getConnectionState())
                    return Integer.MIN_VALUE;
                else if (NetworkInfo.State.CONNECTED == rhs.getConnectionState())
                    return Integer.MAX_VALUE;

                if (NetworkInfo.State.CONNECTING == lhs.getConnectionState())
                    return Integer.MIN_VALUE;
                else if (NetworkInfo.State.CONNECTING == rhs.getConnectionState())
                    return Integer.MAX_VALUE;
            }

            // Scanned entries come before ones known only from saved configurations.
            if (!(rhs.isScanned() == lhs.isScanned())) {
                if (!lhs.isScanned())
                    return Integer.MAX_VALUE;
                else
                    return Integer.MIN_VALUE;
            }

            // Example: levels 4 and 2 give 2 - 4 = -2, so the level-4 network sorts first.
            // Capability is consulted only when a level is missing on either side.
            if (lhs.getLevel() != null && rhs.getLevel() != null) {
                return rhs.getLevel() - lhs.getLevel();
            } else if (lhs.getCapability() != null && rhs.getCapability() != null &&
                    !(lhs.getCapability().equals(rhs.getCapability()))) {
                // An open lhs sorts after any other capability. Between two different secured
                // capabilities, the entry without a password comes first. When capabilities are
                // missing or equal, the shorter distance comes first.
                if (NetworkCapabilityEnum.valueOf(lhs.getCapability())
                        == NetworkCapabilityEnum.SECURITY_NONE)
                    return Integer.MAX_VALUE;
                else if (NetworkCapabilityEnum.valueOf(rhs.getCapability())
                        != NetworkCapabilityEnum.SECURITY_NONE) {
                    if (!(lhs.getPassword() == null) && !(rhs.getPassword() == null))
                        return 0;
                    else if (!(lhs.getPassword() == null))
                        return Integer.MAX_VALUE;
                    else if (!(rhs.getPassword() == null))
                        return Integer.MIN_VALUE;
                    else
                        return 0;
                }
            } else if (lhs.getDistance() > rhs.getDistance())
                return Integer.MAX_VALUE;
            else if (rhs.getDistance() > lhs.getDistance())
                return Integer.MIN_VALUE;
            else
                return 0;

            // Reached only when lhs is secured and rhs is open, so lhs goes first.
            return Integer.MIN_VALUE;
        }
    };

    /**
     * Returns null for a null scan list. The first sort decides which duplicate survives, because
     * HashSet.addAll keeps the first of any elements that are equal under WifiModel's equals and
     * hashCode.
     */
    public static List<WifiModel> getWifiList(List<WifiModel> modelList, List<WifiModel> configuredList) {
        if (modelList == null) {
            return null;
        }
        // If the sort throws, the exception is printed and the method carries on with the list in
        // its current order.
        try {
            Collections.sort(modelList, getWifiComparator());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Set<WifiModel> uniqueEntries = new HashSet<WifiModel>();
        uniqueEntries.addAll(modelList);

        if (configuredList != null && !configuredList.isEmpty()) {
            // Each saved network that equals a scanned one marks that entry as saved and passes on
            // a connecting or connected state. The inner loop stops after copying a state, so a
            // disconnected state is never copied.
            for (WifiModel configuredWifi : configuredList) {
                for (WifiModel scannedWifi : uniqueEntries) {
                    if (scannedWifi.equals(configuredWifi)) {
                        scannedWifi.setIsPreConfigured(true);
                        if (configuredWifi.getConnectionState() == NetworkInfo.State.CONNECTING) {
                            scannedWifi.setConnectionState(NetworkInfo.State.CONNECTING);
                            break;
                        } else if (configuredWifi.getConnectionState() == NetworkInfo.State.CONNECTED) {
                            scannedWifi.setConnectionState(NetworkInfo.State.CONNECTED);
                            break;
                        }
                    }
                }
            }
        }

        List<WifiModel> wifiModelList = new ArrayList<WifiModel>();
        wifiModelList.addAll(uniqueEntries);

        // Sorted again because the HashSet lost the order and the copied states change where
        // entries rank.
        try {
            Collections.sort(wifiModelList, getWifiComparator());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return wifiModelList;
    }

    public static List<WifiModel> getWifiFromScanResults(List<ScanResult> scanResults) {
        List<WifiModel> wifiModelList = new ArrayList<>();
        // scanResults must not be null. Entries with a null or empty SSID are skipped.
        Iterator<ScanResult> scanResultIterator = scanResults.iterator();
        while (scanResultIterator.hasNext()) {
            ScanResult scanResult = scanResultIterator.next();
            if (scanResult.SSID == null || scanResult.SSID.isEmpty()) {
                continue;
            }
            NetworkCapabilityEnum capabilityEnum = WiFiUtils.getSecurity(scanResult.capabilities);
            WifiModel wifiModel = new WifiModel();
            // Quotes are removed so these SSIDs compare like the stripped SSIDs from saved
            // configurations.
            wifiModel.setSSID(scanResult.SSID.replace("\"", ""));
            wifiModel.setMacAddress(scanResult.BSSID);
            // The RSSI is bucketed into five levels, 0 to 4, which the comparator ranks by.
            wifiModel.setLevel(WifiManager.calculateSignalLevel(scanResult.level, 5));
            wifiModel.setScanned(true);
            wifiModel.setCapability(capabilityEnum.name());
            wifiModelList.add(wifiModel);
        }
        return wifiModelList;
    }

    public static List<WifiModel> getWifiFromConfiguredList(List<WifiConfiguration> configuredList) {
        // Returns null rather than an empty list when there are no saved networks. getWifiList
        // accepts a null configured list.
        if (configuredList == null || configuredList.isEmpty()) {
            return null;
        }

        List<WifiModel> wifiModelList = new ArrayList<>();
        for (WifiConfiguration wifiConfig : configuredList) {
            // An SSID made only of quotes counts as empty.
            if (wifiConfig.SSID == null || wifiConfig.SSID.replace("\"", "").isEmpty()) {
                continue;
            }

            WifiModel wifiModel = new WifiModel();
            wifiModel.setSSID(wifiConfig.SSID.replace("\"", ""));
            wifiModel.setMacAddress(wifiConfig.BSSID);
            wifiModel.setIsPreConfigured(true);
            // ENABLED is a saved network that is not in use. DISABLED leaves the connection state
            // unset.
            if (wifiConfig.status == WifiConfiguration.Status.ENABLED) {
                wifiModel.setConnectionState(NetworkInfo.State.DISCONNECTED);
            } else if (wifiConfig.status == WifiConfiguration.Status.CURRENT) {
                wifiModel.setConnectionState(NetworkInfo.State.CONNECTED);
            }
            wifiModelList.add(wifiModel);
        }
        return wifiModelList;
    }

    public static Comparator<WifiModel> getWifiComparator() {
        return WIFI_COMPARATOR;
    }

    public static void addAlertsForSleepMode(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request codes 1000 and 1001 keep the two alarms apart. FLAG_UPDATE_CURRENT reuses a
        // matching PendingIntent, so calling this again replaces the earlier alarms instead of
        // adding more.
        Intent trueIntent = new Intent("intent.action.SLEEP_ON");
        PendingIntent pendingTrueIntent = PendingIntent.getBroadcast(context, 1000,
                trueIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires at the stored wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, BaseApplication.getSleepOnTime(), pendingTrueIntent);
        Intent falseIntent = new Intent("intent.action.SLEEP_OFF");
        PendingIntent pendingFalseIntent = PendingIntent.getBroadcast(context, 1001,
                falseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, BaseApplication.getSleepOffTime(), pendingFalseIntent);
    }

    public static void cancelAlertsForSleepMode(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The actions and request codes must match those in addAlertsForSleepMode, or these
        // lookups would not find the scheduled alarms.
        Intent trueIntent = new Intent("intent.action.SLEEP_ON");
        PendingIntent pendingTrueIntent = PendingIntent.getBroadcast(context, 1000,
                trueIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        pendingTrueIntent.cancel();
        alarmManager.cancel(pendingTrueIntent);
        Intent falseIntent = new Intent("intent.action.SLEEP_OFF");
        PendingIntent pendingFalseIntent = PendingIntent.getBroadcast(context, 1001,
                falseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        pendingFalseIntent.cancel();
        alarmManager.cancel(pendingFalseIntent);
    }

    public static void setupAlertsForSleepMode(Context context) {
        // Does nothing when sleep mode is disabled. Otherwise the current time selects one of
        // three windows: before the on time, between on and off, or at or after the off time.
        if (BaseApplication.isSleepModeEnabled()) {
            if (System.currentTimeMillis() < BaseApplication.getSleepOnTime()) {
                addAlertsForSleepMode(context);
            } else if (System.currentTimeMillis() >= BaseApplication.getSleepOnTime()
                    && System.currentTimeMillis() < BaseApplication.getSleepOffTime()) {
                // Inside the sleep window, Wi-Fi is turned off now rather than waiting for the on
                // alarm, whose time has already passed.
                if (WiFiUtils.isWifiEnabled(context)) {
                    WiFiUtils.setWifiEnabled(context, false);
                }
                BaseApplication.setSleepModeActivated(true);
                addAlertsForSleepMode(context);
            } else if (System.currentTimeMillis() >= BaseApplication.getSleepOffTime()) {
                // Both stored times have passed, so each is moved forward keeping only its hour
                // and minute, with seconds set to zero.
                BaseApplication.setSleepModeActivated(false);
                Date dateToBeSet = new Date(BaseApplication.getSleepOnTime());
                Date dateOn = new Date();
                dateOn.setHours(dateToBeSet.getHours());
                dateOn.setMinutes(dateToBeSet.getMinutes());
                dateOn.setSeconds(0);
                // If today's on time is already past, it moves to tomorrow.
                if (System.currentTimeMillis() > dateOn.getTime()) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(dateOn.getTime());
                    c.add(Calendar.DATE, 1);
                    dateOn = c.getTime();
                }
                BaseApplication.setSleepOnTime(dateOn.getTime());

                dateToBeSet = new Date(BaseApplication.getSleepOffTime());
                // The off time starts on the on time's day and moves a day later if it would fall
                // before the on time. Example: with on at 23:00, off at 07:00 and now 08:00, on
                // becomes 23:00 today. Off at 07:00 the same day is earlier, so it becomes 07:00
                // the next day.
                Date dateOff = new Date(dateOn.getTime());
                dateOff.setHours(dateToBeSet.getHours());
                dateOff.setMinutes(dateToBeSet.getMinutes());
                dateOff.setSeconds(0);
                if (BaseApplication.getSleepOnTime() > dateOff.getTime()) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(dateOff.getTime());
                    c.add(Calendar.DATE, 1);
                    dateOff = c.getTime();
                }
                BaseApplication.setSleepOffTime(dateOff.getTime());
                // Alarms are re-armed for the rolled-forward times.
                addAlertsForSleepMode(context);
            }
        }
    }
}

/*
 * Merges the scan results and the configured networks through WifiHelper into one list. Then, for
 * each entry, it looks up the stored record by MAC address and copies the saved fields onto it.
 * The lookups happen on whichever thread calls call().
 */
package com.peltenor.freewificonnect.callables;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.WifiHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Turns a scan and the configured networks into the networks in range, each with the password,
 * location, place and flags stored for its MAC address. Never returns null.
 */
public class InRangeWifiCallable implements Callable<Collection<WifiModel>> {

    /**
     * Either list may be null: a null scan list is replaced by an empty one in call(), while the
     * configured list is passed on unchanged.
     */
    private List<ScanResult> mScanResults = null;
    private List<WifiConfiguration> mConfiguredNetworks = null;

    public InRangeWifiCallable(List<ScanResult> scanResults, List<WifiConfiguration> configuredNetworks) {
        mScanResults = scanResults;
        mConfiguredNetworks = configuredNetworks;
    }

    @Override
    public Collection<WifiModel> call() {
        // getWifiFromScanResults does not accept null, and getWifiList only returns null for null.
        List<WifiModel> wifiModels = WifiHelper.getWifiList(
                WifiHelper.getWifiFromScanResults(mScanResults != null ? mScanResults : new ArrayList<ScanResult>()),
                WifiHelper.getWifiFromConfiguredList(mConfiguredNetworks));

        for (WifiModel wifiModel : wifiModels) {
            WifiModel stored = WifiModel.load(wifiModel.getMacAddress());
            // A null means the network was never saved, so it keeps only what the merge gave it.
            if (stored != null) {
                wifiModel.setPassword(stored.getPassword());
                wifiModel.setLatitude(stored.getLatitude());
                wifiModel.setLongitude(stored.getLongitude());
                wifiModel.setCountryName(stored.getCountryName());
                wifiModel.setLocalityName(stored.getLocalityName());
                wifiModel.setSubLocalityName(stored.getSubLocalityName());
                wifiModel.setAdminArea(stored.getAdminArea());
                wifiModel.setSubAdminArea(stored.getSubAdminArea());
                wifiModel.setIsBlocked(stored.getIsBlocked());
                wifiModel.setIsFavorite(stored.getIsFavorite());
                // Fields not copied here keep the values from the current merge, so live scan data
                // is combined with the user's saved settings.
                wifiModel.setUploadedOnServer(stored.getUploadedOnServer());
            }
        }
        return wifiModels;
    }
}

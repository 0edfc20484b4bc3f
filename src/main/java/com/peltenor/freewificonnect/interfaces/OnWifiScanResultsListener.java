package com.peltenor.freewificonnect.interfaces;

import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.Collection;

public interface OnWifiScanResultsListener {

    /**
     * Delivers one scan split into six categories, each passed as a separate collection.
     */
    void onWifiScanResults(Collection<WifiModel> pinWifiList, Collection<WifiModel> openWifiList,
                           Collection<WifiModel> viewAdWifiList, Collection<WifiModel> fakeWifiList,
                           Collection<WifiModel> accessBlockedWifiList, Collection<WifiModel> errorWifiList);

    void onConnectionStateChanged(boolean isConnected);

    void onWifiStateChange(boolean wifiState);
}

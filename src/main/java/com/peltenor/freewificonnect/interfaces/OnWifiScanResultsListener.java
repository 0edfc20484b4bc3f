/*
 * Callback interface receiving Wi-Fi scan results split into free, secured and shared networks,
 * each given as in-range and downloaded collections, plus connection and Wi-Fi on/off changes.
 */
package com.peltenor.freewificonnect.interfaces;

import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.Collection;

public interface OnWifiScanResultsListener {

    void onWifiScanResults(Collection<WifiModel> freeInRangeWifi, Collection<WifiModel> securedInRangeWifi,
                           Collection<WifiModel> freeDownloadedWifi, Collection<WifiModel> securedDownloadedWifi,
                           Collection<WifiModel> sharedInRangeWifi, Collection<WifiModel> sharedDownloadedWifi);

    void onConnectionStateChanged(boolean isConnected);

    void onWifiStateChange(boolean wifiState);
}

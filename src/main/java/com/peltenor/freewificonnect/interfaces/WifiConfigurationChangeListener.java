/*
 * One callback per kind of Wi-Fi change; where a change carries data, the listener gets the
 * connected BSSID or the detailed supplicant state.
 */
package com.peltenor.freewificonnect.interfaces;

import android.net.NetworkInfo;

/**
 * Wi-Fi state changes, as WifiConfigurationChangeReceiver reports them.
 */
public interface WifiConfigurationChangeListener {
    void onWifiDisabled();

    void onWifiEnabled();

    void onScanResult();

    void onDisconnected();

    void onConnected(String bssid);

    void onConfiguredNetworkChange();

    void onLinkConfigurationChanged();

    void onSupplicantStateChange(NetworkInfo.DetailedState state);
}

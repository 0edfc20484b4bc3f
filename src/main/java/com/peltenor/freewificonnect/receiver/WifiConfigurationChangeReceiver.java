/*
 * Translates system Wi-Fi broadcasts into calls on a single WifiConfigurationChangeListener: radio
 * on/off, connect and disconnect, supplicant state, saved-network changes, scan results, link
 * changes and hotspot state. One shared instance is kept in a static field. newInstance creates it
 * with the first listener given, and getInstance returns it, or null before newInstance has run.
 * onReceive dispatches on the intent action and calls the listener directly in every handled
 * branch; other actions are ignored.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;
import com.peltenor.freewificonnect.interfaces.WifiConfigurationChangeListener;

/**
 * Listens to Wifi Configuration changes and call appropriate methods of mListener
 * mListener should not be null. It is a design flaw.
 */

public class WifiConfigurationChangeReceiver extends BroadcastReceiver {
    /**
     * Literal action strings that onReceive matches alongside the WifiManager constants.
     */
    @SuppressWarnings("deprecation")
    public static final String LINK_CONFIGURATION_CHANGED_ACTION = "android.net.wifi.LINK_CONFIGURATION_CHANGED";
    @SuppressWarnings("deprecation")
    public static final String CONFIGURED_NETWORKS_CHANGED_ACTION = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";
    /**
     * Callback target for every handled action; set once by the constructor and never replaced.
     */
    private WifiConfigurationChangeListener mListener = null;
    private static WifiConfigurationChangeReceiver mReceiver;
    /**
     * Consulted only for the hotspot state broadcast, to read whether the hotspot is currently on.
     */
    private WifiApManager wifiApManager = null;

    /**
     * private constructor to follow singleton pattern
     */
    private WifiConfigurationChangeReceiver(WifiConfigurationChangeListener listener) {
        super();
        this.mListener = listener;
        // Built from the application context, since the constructor receives no Context of its
        // own.
        this.wifiApManager = new WifiApManager(BaseApplication.getAppContext());
    }

    /**
     * Call this method to get instance of WifiConfigurationChangeReceiver
     *
     * @param listener
     * @return instance of WifiConfigurationChangeReceiver, If it is not defined then it will create new one.
     */
    public static WifiConfigurationChangeReceiver newInstance(WifiConfigurationChangeListener listener) {
        // Only the first call builds the receiver; later calls return that same object, and their
        // listener argument is dropped.
        if (mReceiver == null) {
            mReceiver = new WifiConfigurationChangeReceiver(listener);
        }
        return mReceiver;
    }

    /**
     * Call this method to get instance of existing WifiConfigurationChangeReceiver
     *
     * @return Instance of WifiConfigurationChangeReceiver. Can be null if it is not defined
     */
    public static WifiConfigurationChangeReceiver getInstance() {
        return mReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // A missing extra defaults to WIFI_STATE_UNKNOWN. Both UNKNOWN and any int outside
                // the five known states (which maps to null) match neither branch below, so no
                // callback fires.
                WiFiStateEnum wifiState = WiFiStateEnum.valueOf(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
                Log.i("WifiConfigurationChange", action + "===" + (wifiState != null ? wifiState.name() : ""));
                // Transitional states count with their end state: DISABLING is reported as
                // disabled, and ENABLING as enabled.
                if (wifiState == WiFiStateEnum.WIFI_STATE_DISABLED || wifiState == WiFiStateEnum.WIFI_STATE_DISABLING) {
                    mListener.onWifiDisabled();
                } else if (wifiState == WiFiStateEnum.WIFI_STATE_ENABLED || wifiState == WiFiStateEnum.WIFI_STATE_ENABLING) {
                    mListener.onWifiEnabled();
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.i("WifiConfigurationChange", action + "=== IsConnected" + networkInfo.isConnected());
                Log.i("WifiConfigurationChange", action + "=== Detailed State" + networkInfo.getDetailedState().name());
                // Only the final DISCONNECTED and CONNECTED states produce callbacks, with the
                // BSSID extra passed on connect; intermediate states such as CONNECTING are logged
                // and skipped.
                if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    mListener.onDisconnected();
                } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                    mListener.onConnected(bssid);
                }
                break;
            case CONFIGURED_NETWORKS_CHANGED_ACTION:
                //Only when networks are added test their reachability and update database
                //looking at EXTRA_CHANGE_REASON is not reliable
                mListener.onConfiguredNetworkChange();
                break;
            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                // The raw supplicant state is reduced to the coarser NetworkInfo detailed state
                // before it reaches the listener.
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(state);
                Log.i("WifiConfigurationChange", action + "===" + detailedState.name());
                mListener.onSupplicantStateChange(detailedState);
                break;
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                mListener.onScanResult();
                break;
            case LINK_CONFIGURATION_CHANGED_ACTION:
                mListener.onLinkConfigurationChanged();
                break;
            // The current state is read from WifiApManager rather than from the intent. An enabled
            // hotspot is reported through onWifiDisabled, and a hotspot that is off through
            // onWifiEnabled.
            case "android.net.wifi.WIFI_AP_STATE_CHANGED":
                if (wifiApManager.isWifiApEnabled()) {
                    mListener.onWifiDisabled();
                } else {
                    mListener.onWifiEnabled();
                }
                break;
        }
    }

    private enum WiFiStateEnum {
        WIFI_STATE_DISABLING, WIFI_STATE_DISABLED, WIFI_STATE_ENABLING, WIFI_STATE_ENABLED, WIFI_STATE_UNKNOWN;

        /**
         * Maps the WifiManager state ints to constants of this enum, returning null for any other
         * value instead of throwing as the inherited name-based valueOf does.
         */
        static WiFiStateEnum valueOf(int state) {
            WiFiStateEnum status;
            switch (state) {
                case WifiManager.WIFI_STATE_DISABLING:
                    status = WiFiStateEnum.WIFI_STATE_DISABLING;
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    status = WiFiStateEnum.WIFI_STATE_DISABLED;
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    status = WiFiStateEnum.WIFI_STATE_ENABLING;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    status = WiFiStateEnum.WIFI_STATE_ENABLED;
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    status = WiFiStateEnum.WIFI_STATE_UNKNOWN;
                    break;
                default:
                    status = null;
                    break;
            }
            return status;
        }
    }
}

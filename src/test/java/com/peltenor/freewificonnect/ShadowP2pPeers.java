/*
 * All state is static and shared by every shadowed manager, so a run calls set before it starts
 * discovery, and the values stay until the next set. discoverPeers reports success and then sends
 * the peers-changed broadcast only when the list has devices. The app's requestPeers call then
 * receives those devices.
 */
package com.peltenor.freewificonnect;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Robolectric's WifiP2pManager has no discoverPeers, requestPeers or cancelConnect (its Channel
 * has no context, so the framework's own code throws). These answer from the peers and the
 * connection info a run sets: discovery announces PEERS_CHANGED as a device would.
 */
@Implements(WifiP2pManager.class)
public class ShadowP2pPeers extends ShadowWifiP2pManager {

    private static final ArrayList<WifiP2pDevice> peers = new ArrayList<>();
    /**
     * Null until set is called; requestConnectionInfo passes it on as it is, null included.
     */
    private static WifiP2pInfo connectionInfo;

    public static void set(WifiP2pInfo info, WifiP2pDevice... devices) {
        connectionInfo = info;
        peers.clear();
        peers.addAll(Arrays.asList(devices));
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) listener.onSuccess();
        // With an empty list no broadcast is sent, so code waiting for PEERS_CHANGED is never
        // called.
        if (!peers.isEmpty()) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        }
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        // A fresh copy on each call, so the listener never holds the static list itself.
        listener.onPeersAvailable(new WifiP2pDeviceList(new ArrayList<>(peers)));
    }

    @Implementation
    @Override
    protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
        listener.onConnectionInfoAvailable(connectionInfo);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        // Always reports success and changes nothing, so connection info keeps whatever set gave
        // it.
        if (listener != null) listener.onSuccess();
    }
}

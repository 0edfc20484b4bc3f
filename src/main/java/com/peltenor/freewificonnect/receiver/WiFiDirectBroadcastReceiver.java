package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.support.v4.app.Fragment;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.toolbox.FileTransferActivity;
import com.peltenor.freewificonnect.activity.toolbox.FileTransferActivity.P2PConnectionStatus;
import com.peltenor.freewificonnect.application.BaseApplication;

/**
 * A BroadcastReceiver that notifies of important wifi p2p events.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {

  private WifiP2pManager manager;
  private Channel channel;
  private FileTransferActivity activity;

  /**
   * @param manager WifiP2pManager system service
   * @param channel Wifi p2p channel
   * @param activity activity associated with the receiver
   */
  public WiFiDirectBroadcastReceiver(WifiP2pManager manager, Channel channel,
      FileTransferActivity activity) {
    super();
    this.manager = manager;
    this.channel = channel;
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // Events are matched by action; any other action does nothing.
    if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
      // Check to see if Wi-Fi is enabled and notify appropriate activity

      int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
      // Any state other than enabled resets the activity, including -1 when the extra is missing.
      if (state != WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
        activity.resetData();
      }

    } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
      // Call WifiP2pManager.requestPeers() to get a list of current peers
      if (manager != null) {
        Fragment frag = activity.getSupportFragmentManager().findFragmentById(R.id.file_transfer_frame);
        // Peers are requested only when the fragment shown in file_transfer_frame implements
        // PeerListListener; otherwise the change is ignored.
        if (frag != null && frag instanceof WifiP2pManager.PeerListListener) {
          manager.requestPeers(channel, (PeerListListener) frag);
        }
      }
    } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
      // Respond to new connection or disconnections
      if (manager == null) {
        // Without a manager, connection changes are ignored and the status is not updated.
        return;
      }

      NetworkInfo networkInfo =
          intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

      // On connect, the fragment is asked for connection info before the status is set to
      // CONNECTED. On disconnect, data is reset and a new search starts.
      if (networkInfo.isConnected()) {
        // We are connected with the other device, request connection
        // info to find group owner IP
        Fragment frag =
            activity.getSupportFragmentManager().findFragmentById(R.id.file_transfer_frame);
        if (frag != null && frag instanceof WifiP2pManager.ConnectionInfoListener) {
          manager.requestConnectionInfo(channel, (WifiP2pManager.ConnectionInfoListener) frag);
        }

        activity.setConnectionStatus(P2PConnectionStatus.CONNECTED);
      } else {
        // It's a disconnect
        activity.resetData();
        activity.startDeviceSearch();
      }
    } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
      WifiP2pDevice p2pDevice =
          intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
      // Stores this device's own P2P address, not a peer's.
      BaseApplication.setP2pMacAddress(p2pDevice.deviceAddress);
    }
  }
}

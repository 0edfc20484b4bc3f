package com.peltenor.freewificonnect.activity.toolbox;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.fragment.filetransfer.ConnectDevicesFragment;
import com.peltenor.freewificonnect.fragment.filetransfer.FileSharingFragment;
import com.peltenor.freewificonnect.receiver.WiFiDirectBroadcastReceiver;
import com.peltenor.permissions.activity.PermissionActivity;
import com.peltenor.permissions.listener.PermissionListener;

/**
 * Owns the Wi-Fi Direct channel: the radar (ConnectDevicesFragment) until a peer's address is
 * known, then FileSharingFragment for that peer.
 */
public class FileTransferActivity extends BaseActivity implements ConnectDevicesFragment.DeviceActionListener, PermissionListener {

    public enum P2PConnectionStatus {
        NOT_CONNECTED, CONNECTING, CONNECTED
    }

    private static final int REQUEST_ID_FILE_TRANSFER = 301;

    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private WiFiDirectBroadcastReceiver receiver;
    private final IntentFilter intentFilter = new IntentFilter();
    private P2PConnectionStatus connectionStatus = P2PConnectionStatus.NOT_CONNECTED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer);
        setupToolbar();

        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        channel = manager.initialize(this, getMainLooper(), null);
        receiver = new WiFiDirectBroadcastReceiver(manager, channel, this);

        if (savedInstanceState == null) {
            resetData();
        }

        // Received files are written to external storage, and peer discovery needs location.
        new PermissionActivity.Permission(this)
                .setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                .setPermissionListener(this)
                .setRationaleMessage(getString(R.string.file_transfer_permission_text))
                .setPermissionDeniedMessage(getString(R.string.file_transfer_permission_text))
                .setRequestCode(REQUEST_ID_FILE_TRANSFER)
                .check();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends the group, so the peer sees the disconnect.
        if (connectionStatus == P2PConnectionStatus.CONNECTED) {
            disconnect();
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.file_transfer_frame);
    }

    /**
     * Back to the radar with no connection. Called on a disconnect and whenever Wi-Fi Direct is
     * not enabled; a radar already shown stays as it is.
     */
    public void resetData() {
        connectionStatus = P2PConnectionStatus.NOT_CONNECTED;
        if (!(getCurrentFragment() instanceof ConnectDevicesFragment)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.file_transfer_frame, ConnectDevicesFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }

    public void setConnectionStatus(P2PConnectionStatus status) {
        connectionStatus = status;
    }

    public void startDeviceSearch() {
        manager.discoverPeers(channel, null);
    }

    /**
     * Opens the sharing page once the handshake gave the peer's address. Later handshakes while it
     * is shown, and handshakes that failed to get an address, change nothing.
     */
    @Override
    public void showDetails(WifiP2pDevice device, PointF deviceLocation, String serverIp) {
        if (serverIp == null || getCurrentFragment() instanceof FileSharingFragment) {
            return;
        }
        // The owner may not have the peer in its current list; the page then names it by address.
        if (device == null) {
            device = new WifiP2pDevice();
            device.deviceName = serverIp;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.file_transfer_frame, FileSharingFragment.newInstance(device, deviceLocation, serverIp))
                .commitAllowingStateLoss();
    }

    @Override
    public void cancelDisconnect() {
        if (connectionStatus == P2PConnectionStatus.CONNECTED) {
            disconnect();
        } else {
            manager.cancelConnect(channel, null);
        }
        resetData();
    }

    @Override
    public void connect(WifiP2pConfig config) {
        connectionStatus = P2PConnectionStatus.CONNECTING;
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // CONNECTION_CHANGED follows once the group forms.
            }

            @Override
            public void onFailure(int reason) {
                connectionStatus = P2PConnectionStatus.NOT_CONNECTED;
                Toast.makeText(FileTransferActivity.this, R.string.connection_failed_text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void disconnect() {
        manager.removeGroup(channel, null);
        connectionStatus = P2PConnectionStatus.NOT_CONNECTED;
    }

    @Override
    public void discoverDevices() {
        startDeviceSearch();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        startDeviceSearch();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        finish();
    }
}

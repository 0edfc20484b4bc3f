/*
 * Shows the devices found on the connected wifi network in a RecyclerView and keeps the
 * empty-state views, progress bar and refresh button in step with the wifi state. onCreate either
 * shows the devices already cached in BaseApplication for the connected SSID or starts
 * GetDevicesFromDbTask. The list is then refilled by the sticky EventBus handlers below, which run
 * on the main thread, rewrite the shared networkDevices list in place and re-sort it by IP string.
 * WifiScanner callbacks re-render the views and restart discovery on reconnect. EventBus
 * registration and the scanner listener span onStart to onStop, so events only reach this screen
 * while it is started.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.adapter.filetransfer.DividerItemDecoration;
import com.peltenor.freewificonnect.adapter.network.NetworkDevicesAdapter;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.network.GetDevicesFromDbTask;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.NetworkDevice;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.events.network.DeviceAvailableEvent;
import com.peltenor.freewificonnect.events.network.DeviceNameChangedEvent;
import com.peltenor.freewificonnect.events.network.DevicesDiscoveredEvent;
import com.peltenor.freewificonnect.events.network.LastDiscoveredDevices;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.StringUtils;
import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.freewificonnect.interfaces.OnWifiScanResultsListener;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the devices found on the connected wifi network.
 */
public class NetworkScannerActivity extends BaseActivity implements OnWifiScanResultsListener {
    /**
     * The adapter is built over this exact list object in onCreate, so every handler changes it in
     * place with clear and addAll; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<NetworkDeviceModel> networkDevices = new ArrayList<>();
    private RecyclerView devicesRv;
    private NetworkDevicesAdapter networkDevicesAdapter = null;
    private WifiScanner mScanner = null;

    private ProgressBar progressBar;
    private TextView turnOnWifiBtn;
    private LinearLayout noDevicesArea;
    private TextView noWifiConnected;
    private FloatingActionButton refreshBtn;
    private ImageView noWifiIv;
    private CustomNativeAdvancedAdView mAdview;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_scanner);
        setupToolbar();

        //INIT adapter, scanner and views
        networkDevicesAdapter = new NetworkDevicesAdapter(this, networkDevices);
        mScanner = WifiScanner.getInstance();
        // bindView must come after the adapter is built, because it attaches the adapter to the
        // RecyclerView. mAdview is only created inside bindView, so setAdView has to follow it.
        bindView();
        networkDevicesAdapter.setAdView(mAdview);

        WifiModel wifiModel = WiFiUtils.getConnectedWifi(getApplicationContext());
        // onDeviceDiscovered ignores its event argument and reads the BaseApplication cache
        // itself, so a fresh event is enough to show cached devices. With no cache,
        // startDiscovery(false) does nothing unless wifi is connected.
        if (WiFiUtils.isWifiConnected(this) && wifiModel != null && BaseApplication.getDevices(wifiModel.getSSID()) != null
        && BaseApplication.getDevices(wifiModel.getSSID()).size() > 0) {
            //display the already discovered devices
            onDeviceDiscovered(new DevicesDiscoveredEvent());
        } else {
            //startDiscovery starts searching devices
            startDiscovery(false);
        }
    }

    //Setup view of the activity, based on the data of the wifi manager
    private void bindView() {
        devicesRv = (RecyclerView) findViewById(R.id.devices_list);
        noDevicesArea = (LinearLayout) findViewById(R.id.no_device);
        turnOnWifiBtn = (TextView) findViewById(R.id.turn_on_wifi_btn);
        noWifiConnected = (TextView) findViewById(R.id.no_connected_wifi);
        progressBar = (ProgressBar) findViewById(R.id.search_progress_bar);
        refreshBtn = (FloatingActionButton) findViewById(R.id.refresh_btn);
        noWifiIv = (ImageView) findViewById(R.id.no_wifi_img);

        devicesRv.setLayoutManager(new LinearLayoutManager(this));
        devicesRv.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.toolbox_divider)));
        devicesRv.setAdapter(networkDevicesAdapter);
        turnOnWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wm.setWifiEnabled(true);
                AnalyticsHelper.getInstance().trackEvent("network_scanner", "wifi", "turn_on");
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a refresh runs, the rotation animation stays attached to the button, so
                // taps are ignored until setRefreshActionButtonState(false) clears it.
                if (refreshBtn.getAnimation() == null) {
                    startDiscovery(true);
                    AnalyticsHelper.getInstance().trackEvent("network_scanner", "refresh", null);
                }
            }
        });
        // Sets the first visible state before any scanner callback arrives.
        renderView(WiFiUtils.isWifiConnected(this));

        mAdview = new CustomNativeAdvancedAdView(this);
        renderAdView(mAdview);
    }


    /**
     * Picks one of three states. With wifi disabled it shows the turn-on button and no-wifi image.
     * With wifi enabled but not connected it shows the no-connection text and image. With wifi
     * connected it shows the progress bar for the running discovery. Both not-connected states
     * also empty the list and stop the refresh rotation. The no-devices area is made visible in
     * all three.
     */
    private void renderView(boolean wifiConnected) {
        if (WiFiUtils.isWifiEnabled(this)) {
            turnOnWifiBtn.setVisibility(View.GONE);
            if (wifiConnected) {
                progressBar.setVisibility(View.VISIBLE);
                noWifiConnected.setVisibility(View.GONE);
                noDevicesArea.setVisibility(View.VISIBLE);
                noWifiIv.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                noWifiConnected.setVisibility(View.VISIBLE);
                noDevicesArea.setVisibility(View.VISIBLE);
                noWifiIv.setVisibility(View.VISIBLE);
                networkDevices.clear();
                networkDevicesAdapter.notifyDataSetChanged();
                setRefreshActionButtonState(false);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            turnOnWifiBtn.setVisibility(View.VISIBLE);
            noDevicesArea.setVisibility(View.VISIBLE);
            noWifiConnected.setVisibility(View.GONE);
            noWifiIv.setVisibility(View.VISIBLE);
            networkDevices.clear();
            networkDevicesAdapter.notifyDataSetChanged();
            setRefreshActionButtonState(false);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        //Register to EventBus, register scanning events
        EventBus.getDefault().register(this);
        // The listener is set before startScan so that callbacks from this scan reach the
        // activity.
        mScanner.setOnWifiScanResultListener(this);

        mScanner.startScan(getApplicationContext());
    }


    /**
     * Passing true skips the connection check; the refresh button and a reconnect pass true, while
     * onCreate passes false. THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing
     * behind other AsyncTasks on the default serial executor.
     */
    private void startDiscovery(boolean force) {
        if (force || WiFiUtils.isWifiConnected(this)) {
            //start to search devices in the background
            GetDevicesFromDbTask getDevicesFromDbTask = new GetDevicesFromDbTask(this);
            getDevicesFromDbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeviceNameChanged(DeviceNameChangedEvent event) {
        // Because the event is sticky, the last rename posted while the activity was stopped is
        // delivered again on register in onStart. A device must match both the MAC address and the
        // wifi name, and only the first match is renamed.
        if (event != null && StringUtils.isNonEmpty(event.getNewName()) && networkDevices != null && networkDevices.size() > 0) {
            //search through the device list and update the new device name
            for (NetworkDevice networkDevice : networkDevices) {
                if (event.getMacAddress().equals(networkDevice.getMacAddress())
                        && event.getWifiName().equals(networkDevice.getWifiName())) {
                    networkDevice.setDeviceAssignedName(event.getNewName());
                    break;
                }
            }

            Collections.sort(networkDevices, new Comparator<NetworkDevice>() {
                @Override
                public int compare(NetworkDevice lhs, NetworkDevice rhs) {
                    return lhs.getIpAddress().compareTo(rhs.getIpAddress());
                }
            });
            networkDevicesAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeviceAvailableEventReceived(DeviceAvailableEvent event) {
        // Only the first device with the same IP is enabled, and the list is redrawn only when
        // such a device is found.
        if (StringUtils.isNonEmpty(event.getIpAddress())) {
            for (NetworkDeviceModel info : networkDevices) {
                //mark the device with the reported ip address as available
                if (event.getIpAddress().equals(info.getIpAddress())) {
                    info.setEnabled(true);
                    networkDevicesAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    //Get the devices of the last discovery
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDiscoveredDevicesReceived(LastDiscoveredDevices devices) {
        // Replaces the list with the devices from the last discovery, then calls setEnabled(false)
        // on the adapter. When at least one device exists, it also hides the progress bar and
        // starts the refresh rotation. An empty result leaves both the progress bar and the button
        // state untouched. Nothing changes unless wifi is connected.
        WifiModel wifiModel = WiFiUtils.getConnectedWifi(getApplicationContext());
        if (devices != null && devices.getDeviceList() != null && WiFiUtils.isWifiConnected(this) && wifiModel != null) {
            networkDevices.clear();
            networkDevices.addAll(devices.getDeviceList());

            Collections.sort(networkDevices, new Comparator<NetworkDevice>() {
                @Override
                public int compare(NetworkDevice lhs, NetworkDevice rhs) {
                    return lhs.getIpAddress().compareTo(rhs.getIpAddress());
                }
            });
            networkDevicesAdapter.setEnabled(false);
            networkDevicesAdapter.notifyDataSetChanged();
            if (networkDevices.size() > 0 && progressBar != null) {
                progressBar.setVisibility(View.GONE);
                setRefreshActionButtonState(true);
            }
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeviceDiscovered(DevicesDiscoveredEvent event) {
        WifiModel wifiModel = WiFiUtils.getConnectedWifi(getApplicationContext());
        // Takes the cached devices for the connected SSID and calls setEnabled(true) on the
        // adapter. The rotation always stops here, even when the list is empty, but the progress
        // bar is hidden only if at least one device was found.
        if (WiFiUtils.isWifiConnected(this) && wifiModel != null && BaseApplication.getDevices(wifiModel.getSSID()) != null) {
            networkDevices.clear();
            networkDevices.addAll(BaseApplication.getDevices(wifiModel.getSSID()));

            Collections.sort(networkDevices, new Comparator<NetworkDevice>() {
                @Override
                public int compare(NetworkDevice lhs, NetworkDevice rhs) {
                    return lhs.getIpAddress().compareTo(rhs.getIpAddress());
                }
            });
            networkDevicesAdapter.setEnabled(true);
            networkDevicesAdapter.notifyDataSetChanged();
            if (networkDevices.size() > 0 && progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            setRefreshActionButtonState(false);
        }
    }

    //Start or stop the rotation of the refresh button
    public void setRefreshActionButtonState(final boolean refreshing) {
        // The null check covers any call made before bindView has set refreshBtn.
        if (refreshBtn != null) {
            if (refreshing) {
                // Rotate the refresh button while refreshing
                Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
                refreshBtn.startAnimation(rotation);
            } else {
                if (refreshBtn.getAnimation() != null) {
                    // Resetting, cancelling and then detaching the animation makes getAnimation()
                    // return null again, which is what re-enables the refresh button's click
                    // handler.
                    refreshBtn.getAnimation().reset();
                    refreshBtn.getAnimation().cancel();
                    refreshBtn.setAnimation(null);
                }
            }
        }
    }

    public void onBackPressed() {
        // Pops any fragment on the back stack before the activity itself is left.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. Sticky events posted while stopped are delivered
        // on the next onStart.
        EventBus.getDefault().unregister(this);
        mScanner.removeWifiScanResultListener(this);
    }

    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        // The views update first; discovery then restarts only on connect, with force=true so the
        // connection check in startDiscovery is skipped.
        renderView(isConnected);
        if (isConnected) {
            startDiscovery(true);
        }
    }

    @Override
    public void onWifiStateChange(boolean isWifiEnabled) {
        // renderView() re-reads the enabled state itself; the connected layout shows only when
        // wifi is connected.
        renderView(WiFiUtils.isWifiConnected(this));
    }

    @Override
    public void onWifiScanResults(Collection<WifiModel> freeInRangeWifi, Collection<WifiModel> securedInRangeWifi, Collection<WifiModel> freeDownloadedWifi, Collection<WifiModel>
            securedDownloadedWifi, Collection<WifiModel> sharedInRangeWifi, Collection<WifiModel> sharedDownloadedWifi) {

    }
}

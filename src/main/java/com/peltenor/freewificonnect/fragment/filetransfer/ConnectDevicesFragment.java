/*
 * Shows Wi-Fi Direct peers as tappable items placed on a circle around an animated radar, and
 * drives connection through the host activity's DeviceActionListener. While resumed, a Handler
 * asks the listener to discover devices every six seconds, and each peer list passed to
 * onPeersAvailable rebuilds the items. Tapping an item records currentDevice and its position,
 * then requests a push-button connection. Once a group is formed, onConnectionInfoAvailable starts
 * a HandshakeTask and stores wifiP2pInfo. A later IpLocatedEvent then resolves the device by MAC
 * and passes the server IP to showDetails, which only happens after wifiP2pInfo has been stored.
 */
package com.peltenor.freewificonnect.fragment.filetransfer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.asynctask.network.HandshakeTask;
import com.peltenor.freewificonnect.events.network.IpLocatedEvent;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.view.RadarView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * connect, connectionstatus, scanner circles, device items, 
 */
//WifiP2pManager.PeerListListener::List of available peers
//WifiP2pManager.ConnectionInfoListener::callback invoked when connection with the peer is established
public class ConnectDevicesFragment extends Fragment implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {
    private RadarView radarView;
    private FrameLayout devicesContainer;
    /**
     * Holds the most recent peer list. onPeersAvailable clears and refills it, and onIpLocated
     * searches it by MAC address.
     */
    ArrayList<WifiP2pDevice> devicesList = new ArrayList<>();//group of p2p devices
    /**
     * Set either by a tap or by a MAC match in onIpLocated. It keeps its previous value when no
     * listed device matches.
     */
    WifiP2pDevice currentDevice;
    /**
     * The on-screen x/y of the chosen device's item, handed to showDetails. It can be null if no
     * tap or view match has happened.
     */
    PointF deviceLocation;
    /**
     * Stored only for a formed group. onIpLocated calls showDetails only while this is non-null.
     */
    WifiP2pInfo wifiP2pInfo;
    private TextView connectionStatus;

    /**
     * Stays null unless the host activity implements the interface. In that case discovery,
     * connecting and showDetails are all skipped.
     */
    private DeviceActionListener deviceActionListener; //接口class

    public static ConnectDevicesFragment newInstance() {
        return new ConnectDevicesFragment();
    }

    @Override
    public void onAttach(Activity activity) { //ac has registered the DeviceActionListener
        super.onAttach(activity);
        // The listener is the activity itself, so it lives as long as the attachment.
        if (activity instanceof DeviceActionListener) {
            deviceActionListener = (DeviceActionListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_connect_devices, container, false);
        radarView = (RadarView) view.findViewById(R.id.scanner); //扫描圈
        devicesContainer = (FrameLayout) view.findViewById(R.id.devices_container); // device icon
        connectionStatus = (TextView) view.findViewById(R.id.connection_status); //textview
        renderView();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so onIpLocated receives events only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * display the scanner  anmation
     */
    private void renderView() {
        radarView.setFrameRate(200);
        // The radar is a square as wide as the window minus the margin. For example, a 1080 px
        // window with a 60 px margin gives a 1020 px square.
        int windowWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int margin = getResources().getDimensionPixelSize(R.dimen.radar_margin);  //设置扫描控件边距
        int radarSize = windowWidth - margin;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(radarSize, radarSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        radarView.setLayoutParams(params);
        radarView.setShowCircles(true);
        radarView.startAnimation();
        connectionStatus.setText(R.string.tap_to_connect);
    }

    /**
     * Each message triggers discovery and re-posts message 0 after 6000 ms, forming a loop.
     * onResume starts the loop and onPause stops it.
     */
    private Handler refreshHandler = new Handler() { //handler 调用
        @Override
        public void handleMessage(Message msg) { //process incoming massages in loop
            super.handleMessage(msg);
            // The next run is still scheduled when there is no listener, so the loop keeps going
            // without doing anything.
            if (deviceActionListener != null) {
                deviceActionListener.discoverDevices();
            }
            sendEmptyMessageDelayed(0, 6000);//schedule the next discovery after the specified delay
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Fires the first discovery at once instead of waiting six seconds.
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the pending message 0 breaks the self-posting chain until the next onResume.
        refreshHandler.removeMessages(0);//remove the empty massage after pause
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIpLocated(IpLocatedEvent event) {
        if (event != null) {
            // The lookup only runs when no device is chosen yet or the MAC differs. This check
            // uses exact equals, while the search below ignores case.
            if (currentDevice == null || currentDevice.deviceAddress == null || !currentDevice.deviceAddress.equals(event.getMac())) {
                for (WifiP2pDevice device : devicesList) {
                    if (device.deviceAddress != null && device.deviceAddress.equalsIgnoreCase(event.getMac())) {
                        currentDevice = device;
                        break;
                    }
                }
                // A child matches only if its tag is the same object as currentDevice, as tagged
                // in onPeersAvailable. If no child matches, deviceLocation keeps its old value.
                if (currentDevice != null && devicesContainer.getChildCount() > 0) {
                    for (int i = 0; i < devicesContainer.getChildCount(); i++) {
                        if (devicesContainer.getChildAt(i).getTag() == currentDevice) {
                            deviceLocation = new PointF(devicesContainer.getChildAt(i).getX(), devicesContainer.getChildAt(i).getY());
                            break;
                        }
                    }
                }
            }
            // A group owner learns the peer's address from the event and uses it as the server IP.
            // A client uses the group owner's address from wifiP2pInfo instead.
            if (deviceActionListener != null && wifiP2pInfo != null) {
                if (wifiP2pInfo.isGroupOwner) {
                    deviceActionListener.showDetails(currentDevice, deviceLocation, event.getIp());
                } else {
                    deviceActionListener.showDetails(currentDevice, deviceLocation, wifiP2pInfo.groupOwnerAddress.getHostAddress()); //return ip address
                }
            }
            Log.d("onConnectionInfo", event.getMac() + ":" + event.getIp());
        }
    }


    /**
     * display all the wifi devices into list
     *
     * @param wifiP2pDeviceList
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
        // isAdded guards against a list arriving after detach. Rebuilding from scratch also
        // restores the opacity and clickability that a tap changed.
        if (wifiP2pDeviceList != null && isAdded()) {
            devicesContainer.removeAllViews();
            devicesList.clear();
            // An empty list leaves the container empty and avoids dividing by zero in the angle
            // step below.
            if (wifiP2pDeviceList.getDeviceList() != null && wifiP2pDeviceList.getDeviceList().size() > 0) {
                AnalyticsHelper.getInstance().trackEvent("share_files", "devices_available", "" + wifiP2pDeviceList.getDeviceList().size());
                devicesList.addAll(wifiP2pDeviceList.getDeviceList());
                // Integer division spreads the items evenly. With 7 peers the step is 51°, so they
                // span 357° and leave a small gap.
                int degree = 360 / wifiP2pDeviceList.getDeviceList().size();
                // The centre comes from the radar's position and measured size, so it is only
                // correct once the radar has been laid out.
                int pivotX = (int) radarView.getX() + radarView.getMeasuredWidth() / 2;  // center of the radar on the screen
                int pivotY = (int) radarView.getY() + radarView.getMeasuredHeight() / 2;
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                for (int i = 0; i < devicesList.size(); i++) {
                    WifiP2pDevice device = devicesList.get(i);
                    View view = inflater.inflate(R.layout.radar_device_item, devicesContainer, false);
                    TextView deviceName = (TextView) view.findViewById(R.id.device_name);
                    deviceName.setText(device.deviceName);
                    view.setTag(device);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the device from the tag, which was set to this item's own
                            // peer.
                            WifiP2pDevice device = (WifiP2pDevice) v.getTag();//获取设备的TAG
                            if (deviceActionListener != null) {
                                WifiP2pConfig config = new WifiP2pConfig();
                                config.deviceAddress = device.deviceAddress; //target peer
                                // Requests WPS push-button setup, so no PIN is entered.
                                config.wps.setup = WpsInfo.PBC;
                                deviceActionListener.connect(config); //connect the devices   just call the interface
                                AnalyticsHelper.getInstance().trackEvent("share_files", "connect_device", null);
                                // Recording the device and position at tap time lets onIpLocated
                                // skip its lookup when the event MAC matches exactly.
                                currentDevice = device;
                                deviceLocation = new PointF(v.getX(), v.getY());
                                // Dims every other item to half opacity and makes all items
                                // unclickable, the tapped one included. This allows one connection
                                // attempt until the next peer list rebuilds the items.
                                if (devicesContainer != null && devicesContainer.getChildCount() > 0) {
                                    for (int i = 0; i < devicesContainer.getChildCount(); i++) {
                                        View deviceView = devicesContainer.getChildAt(i);
                                        if (deviceView != v) {
                                            deviceView.setAlpha(0.5f); //dim the other device items
                                        }
                                        deviceView.setClickable(false);//设置布局不与用户进行交互
                                    }
                                }
                                // The status text switches from the tap prompt set in renderView
                                // to name the chosen device.
                                connectionStatus.setText(getString(R.string.connecting_to_device, device.deviceName));
                            }
                        }
                    });
                    devicesContainer.addView(view);
                    // Half of this size is subtracted below so each item is centred on its circle
                    // point.
                    int deviceSize = getResources().getDimensionPixelSize(R.dimen.radar_device_size);
                    // Items sit on a circle whose radius is 3/8 of the radar size, angle taken
                    // from getDeviceAngle. Sine drives x and cosine drives y, so 0° points straight
                    // down on screen. Example: an 800 px radar gives a 300 px radius, and
                    // subtracting half of deviceSize centres each item on its point.
                    view.setX(pivotX + (int) (Math.sin(Math.toRadians(getDeviceAngle(degree, i))) * (radarView.getMeasuredWidth() * 3 / 8)) - deviceSize / 2);
                    view.setY(pivotY + (int) (Math.cos(Math.toRadians(getDeviceAngle(degree, i))) * (radarView.getMeasuredHeight() * 3 / 8)) - deviceSize / 2);
                    //calculate the location of the devices
                }
            }
        }
    }
    int getDeviceAngle(int step, int index){
        // The first peer sits at 225° and each next one is step degrees further on. With three
        // peers the angles are 225, 345 and 465, which is 105° on the circle.
        return 225 + index * step; //calculate the location of the devices
    }

    /**
     * Starts the handshake once the group is formed.
     *
     * @param wifiP2pInfo
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        // Info for an unformed group is ignored, and wifiP2pInfo keeps its previous value.
        if (wifiP2pInfo != null && wifiP2pInfo.groupFormed) {
            // The group owner starts HandshakeTask with no arguments. A client passes the owner's
            // host address to it.
            if (wifiP2pInfo.isGroupOwner) {
                new HandshakeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //executes the task with the specified parameters
            } else {
                new HandshakeTask(wifiP2pInfo.groupOwnerAddress.getHostAddress()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Stored after the task starts. From here on, onIpLocated can call showDetails.
            this.wifiP2pInfo = wifiP2pInfo;
        }
    }


    /**
     * Implemented by the host activity. This fragment calls discoverDevices from the refresh loop,
     * connect on a tap, and showDetails from onIpLocated.
     */
    public interface DeviceActionListener {
        void showDetails(WifiP2pDevice device, PointF deviceLocation, String serverIp);

        void cancelDisconnect();

        void connect(WifiP2pConfig config);

        void disconnect();

        void discoverDevices();
    }

}

/*
 * Shows the devices stored for the connected Wi-Fi, checks which of them still respond, then
 * starts a fresh network scan. The stored devices are first published as progress and posted as
 * LastDiscoveredDevices on the main thread. Their stored IPs are then pinged. Responding devices
 * that still have a stored record for the same MAC and Wi-Fi name are returned enabled, in IP
 * string order. onPostExecute caches that list per Wi-Fi name, posts DevicesDiscoveredEvent and
 * runs NetworkScanTask on the thread pool.
 */
package com.peltenor.freewificonnect.asynctask.network;

import android.content.Context;
import android.os.AsyncTask;

import com.facebook.FacebookSdk;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.NetworkDevice;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.events.network.DevicesDiscoveredEvent;
import com.peltenor.freewificonnect.events.network.LastDiscoveredDevices;
import com.peltenor.freewificonnect.model.network.Device;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;
import com.peltenor.freewificonnect.network.Pinger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GetDevicesFromDbTask extends AsyncTask<Void, List<NetworkDeviceModel>, List<NetworkDeviceModel>> {



    public GetDevicesFromDbTask(Context context) {


    }

    @Override
    protected List<NetworkDeviceModel> doInBackground(Void... params) {
        // With no connected Wi-Fi or no stored list the result is null. onPostExecute skips the
        // cache for a null result but still posts the event and starts the scan.
        WifiModel wifiModel = WiFiUtils.getConnectedWifi(FacebookSdk.getApplicationContext());
        if(wifiModel != null){
            String wifiName = wifiModel.getSSID();
            ArrayList<String> ipAddresses = new ArrayList<>();

            List<NetworkDeviceModel> dbDeviceModels = new ArrayList<>();
            List<NetworkDevice> dbDevices = NetworkDevice.getDevicesByWifiName(wifiName);
            if (dbDevices != null) {
                for (NetworkDevice networkDevice : dbDevices) {
                    dbDeviceModels.add(new NetworkDeviceModel(networkDevice));
                }
                // Publishing before pinging lets listeners show the stored devices while the
                // reachability check is still running.
                publishProgress(dbDeviceModels);

                for (NetworkDevice networkDevice : dbDevices) {
                    // Pinger checks the stored IP addresses.
                    ipAddresses.add(networkDevice.getIpAddress());
                }
                List<Device> devices = Pinger.getDevicesOnNetwork(ipAddresses);
                List<NetworkDeviceModel> devs = new ArrayList<>();
                Collections.sort(devices, new Comparator<Device>() {
                    @Override
                    public int compare(Device device1, Device device2) {
                        return device1.getIpAddress().compareTo(device2.getIpAddress());
                    }
                });

                if (devices != null) {
                    for (Device device : devices) {
                        // A responding device with no stored record for this Wi-Fi name is
                        // dropped.
                        NetworkDevice networkDevice = NetworkDevice.loadByMacAddress(device.getMacAddress(), wifiName);
                        if (networkDevice != null) {
                            NetworkDeviceModel networkDeviceModel = new NetworkDeviceModel(networkDevice);
                            networkDeviceModel.setEnabled(true);
                            devs.add(networkDeviceModel);
                        }
                    }
                }
                return devs;
            }

        }
        return null;
    }

    @Override
    protected void onProgressUpdate(List<NetworkDeviceModel>... values) {
        super.onProgressUpdate(values);
        if (values != null && values.length > 0) {
            EventBus.getDefault().post(new LastDiscoveredDevices(values[0]));
        }
    }

    @Override
    protected void onPostExecute(List<NetworkDeviceModel> devices) {
        super.onPostExecute(devices);
        if(devices != null && devices.size() > 0){
            // The Wi-Fi name of the first device is used as the cache key for the whole list.
            BaseApplication.addDevicesToMap( devices.get(0).getWifiName(), devices);
        }
        EventBus.getDefault().post(new DevicesDiscoveredEvent());
        new NetworkScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}

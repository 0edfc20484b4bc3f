/*
 * Scans the local IPv4 subnet for responding devices, adds stored details and a vendor name looked
 * up by MAC, saves each device and returns them all enabled. For each device found, a stored
 * record with the same MAC and Wi-Fi name is merged with the fresh data. The phone's own address
 * gets a fixed label, and the result is inserted. onPostExecute caches the list under the first
 * device's Wi-Fi name and posts DevicesDiscoveredEvent.
 */
package com.peltenor.freewificonnect.asynctask.network;

import android.os.AsyncTask;

import com.facebook.FacebookSdk;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.communication.MacAddressMapper;
import com.peltenor.freewificonnect.dao.NetworkDevice;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.events.network.DevicesDiscoveredEvent;
import com.peltenor.freewificonnect.helper.StringUtils;
import com.peltenor.freewificonnect.model.network.Device;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;
import com.peltenor.freewificonnect.network.Pinger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NetworkScanTask extends AsyncTask<Void, Void, List<NetworkDeviceModel>> {


    public NetworkScanTask() {

    }


    @Override
    protected List<NetworkDeviceModel> doInBackground(Void... params) {
        String ip = WiFiUtils.getLocalIpv4Address();
        // Without a dotted local address the result is an empty list, so onPostExecute only posts
        // the event.
        if(ip == null || ip.trim().isEmpty() || !ip.contains(".")){
            return new ArrayList<>();
        }
        // Scan the subnet given by the address prefix up to the last dot
        List<Device> devices = Pinger.getDevicesOnNetwork(ip.substring(0, ip.lastIndexOf(".")));

        ArrayList<String> macs = new ArrayList<>();
        for(Device device:devices){
              macs.add(device.getMacAddress());
        }

        // Vendor names are fetched once for all MACs, and the map is read with upper-cased MAC
        // keys.
        Map<String,String> macToVendor = MacAddressMapper.getMacAddressMap(macs);
        // wifiName stays null when no Wi-Fi is connected, and devices are then looked up and saved
        // with a null name.
        String wifiName = null;
        WifiModel wifiModel = WiFiUtils.getConnectedWifi(FacebookSdk.getApplicationContext());
        if(wifiModel != null){
            wifiName = wifiModel.getSSID();
        }
        List<NetworkDeviceModel> devicesList = new ArrayList<>();
        for (Device device : devices) {
            NetworkDevice networkDevice = new NetworkDevice(device);
            NetworkDevice fromDb = NetworkDevice.loadByMacAddress(device.getMacAddress(), wifiName);
            if(fromDb != null){
                // The merged device replaces the fresh one, so mergeNetworkDevice decides which
                // fields are kept.
                networkDevice = fromDb.mergeNetworkDevice(networkDevice);
            }
            networkDevice.setWifiName(wifiName);
            if(ip.equals(networkDevice.getIpAddress())){
                networkDevice.setDeviceName(BaseApplication.getAppContext().getString(R.string.my_phone_text));
            }

            // A vendor name already set, for example by the merge, is kept. A MAC missing from the
            // map sets a null vendor.
            if(!StringUtils.isNonEmpty(networkDevice.getVendorName()) && networkDevice.getMacAddress() != null ){
                networkDevice.setVendorName(macToVendor.get(networkDevice.getMacAddress().toUpperCase()));
            }

            NetworkDeviceModel model = new NetworkDeviceModel(networkDevice);
            model.setEnabled(true);
            devicesList.add(model);
            // The insert runs for every scanned device, whether or not it was stored before.
            networkDevice.insert();

        }
        return devicesList;
    }

    @Override
    protected void onPostExecute(List<NetworkDeviceModel> devices) {
        super.onPostExecute(devices);
        if(devices != null && devices.size() > 0){
            BaseApplication.addDevicesToMap(devices.get(0).getWifiName(), devices);
        }
        EventBus.getDefault().post(new DevicesDiscoveredEvent());

    }



}

package com.peltenor.freewificonnect.events.network;

import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;

import java.util.List;

/**
 * The devices stored from the last sweep of a wifi.
 */
public class LastDiscoveredDevices {
    private final List<NetworkDeviceModel> deviceList;

    public LastDiscoveredDevices(List<NetworkDeviceModel> deviceList) {
        this.deviceList = deviceList;
    }

    public List<NetworkDeviceModel> getDeviceList() {
        return deviceList;
    }
}

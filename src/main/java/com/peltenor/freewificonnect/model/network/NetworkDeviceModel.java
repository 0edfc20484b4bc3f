/*
 * Copies a NetworkDevice's fields into a subclass that adds an enabled flag, which starts false,
 * so the flag can be changed without touching the source object.
 */
package com.peltenor.freewificonnect.model.network;

import com.peltenor.freewificonnect.dao.NetworkDevice;

public class NetworkDeviceModel extends NetworkDevice {

    private boolean enabled = false;

    public NetworkDeviceModel(NetworkDevice networkDevice){
        // A null source copies nothing, leaving every inherited field as the superclass
        // constructor set it.
        if(networkDevice != null){
            this.setId(networkDevice.getId());
            this.setMacAddress(networkDevice.getMacAddress());
            this.setDeviceName(networkDevice.getDeviceName());
            this.setDeviceAssignedName(networkDevice.getDeviceAssignedName());
            this.setIpAddress(networkDevice.getIpAddress());
            this.setVendorName(networkDevice.getVendorName());
            this.setWifiName(networkDevice.getWifiName());
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

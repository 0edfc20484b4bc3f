package com.peltenor.freewificonnect.model.network;

/**
 * A device that answered on the local network.
 */
public class Device {
    private final String ipAddress;
    private final String macAddress;
    private final String deviceName;

    public Device(String ipAddress, String macAddress, String deviceName) {
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    // Host name, or null when it has none
    public String getDeviceName() {
        return deviceName;
    }
}

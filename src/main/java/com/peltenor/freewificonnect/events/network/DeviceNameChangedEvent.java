/*
 * Immutable event for renaming a device: it carries the device's mac address, the name of the wifi
 * it was found on, and the new name. All three values are set once in the constructor and only
 * read afterward.
 */
package com.peltenor.freewificonnect.events.network;

/**
 * The user gave a device of a wifi a new name.
 */
public class DeviceNameChangedEvent {
    private final String macAddress;
    private final String wifiName;
    private final String newName;

    public DeviceNameChangedEvent(String macAddress, String wifiName, String newName) {
        this.macAddress = macAddress;
        this.wifiName = wifiName;
        this.newName = newName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getNewName() {
        return newName;
    }
}

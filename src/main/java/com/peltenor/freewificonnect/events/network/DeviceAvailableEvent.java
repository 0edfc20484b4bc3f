package com.peltenor.freewificonnect.events.network;

/**
 * A device answered at this ip address.
 */
public class DeviceAvailableEvent {
    private final String ipAddress;

    public DeviceAvailableEvent(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}

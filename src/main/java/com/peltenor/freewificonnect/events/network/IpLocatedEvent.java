package com.peltenor.freewificonnect.events.network;

/**
 * The ip address of a Wi-Fi Direct peer, known by its mac address.
 */
public class IpLocatedEvent {
    private final String mac;
    private final String ip;

    public IpLocatedEvent(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }
}

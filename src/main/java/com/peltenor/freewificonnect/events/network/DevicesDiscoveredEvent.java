package com.peltenor.freewificonnect.events.network;

/**
 * A sweep of the network finished; its devices are in BaseApplication's device map.
 */
public class DevicesDiscoveredEvent {
}

package com.peltenor.freewificonnect.helper.hotspotutils;

import java.util.ArrayList;

/**
 * Receives the clients of the hotspot once WifiApManager has read them.
 */
public interface FinishScanListener {
    void onFinishScan(ArrayList<ClientScanResult> clients);
}

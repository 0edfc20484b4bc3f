package com.peltenor.freewificonnect.interfaces;

import com.peltenor.freewificonnect.model.WifiClusterItem;

import java.util.Collection;

/**
 * Taps on the info window of a map marker or of a cluster of markers.
 */
public interface OnInfoClickListener {
    void onMarkerInfoClick(WifiClusterItem item);

    void onClusterInfoClick(Collection<WifiClusterItem> items);
}

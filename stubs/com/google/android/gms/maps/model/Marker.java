// Stand-in for play-services-maps' Marker: a position kept in its map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mMapMarkers;
    private LatLng mPosition;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}

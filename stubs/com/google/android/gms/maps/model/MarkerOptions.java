// Stand-in for play-services-maps' MarkerOptions: keeps the position; icons are not drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition = null;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}

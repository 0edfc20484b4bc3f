// Stand-in for play-services-maps' BitmapDescriptor: the map draws nothing, so it holds no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}

// Stand-in for play-services-maps' Projection: the region a web-mercator map of the given size
// would show around the camera target (256 dp per world width at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion mVisibleRegion;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        double degPerDp = 360d / (256d * Math.pow(2, camera.zoom));
        double halfLng = widthDp / 2 * degPerDp;
        double halfLat = heightDp / 2 * degPerDp * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng t = camera.target;
        mVisibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(t.latitude - halfLat, t.longitude - halfLng),
                new LatLng(t.latitude + halfLat, t.longitude + halfLng)));
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}

/*
 * Draws markers for a map clustering manager: each single item marker gets one fixed drawable as
 * its icon, while cluster markers keep the default renderer's look. The constructor only forwards
 * the context, map and manager to the base renderer.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.peltenor.freewificonnect.R;

public class CustomClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer {

    public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
        // The icon is set on the options before the default renderer sees them, so every
        // unclustered item shows this pointer.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_wifi_map_pointer_new));
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
    }
}

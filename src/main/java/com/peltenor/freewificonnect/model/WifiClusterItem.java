/*
 * Wraps one Wi-Fi network as a map marker for the maps clustering library, holding its fixed
 * position, a display name, an icon resource and the underlying WifiModel. Equality, hashing and
 * ordering all delegate to that WifiModel, so items at different positions count as equal when
 * their models are equal.
 */
package com.peltenor.freewificonnect.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.WifiHelper;

public class WifiClusterItem  implements ClusterItem, Comparable<WifiClusterItem> {

    private LatLng mLatLng = null;
    private String mClusterName = null;
    private WifiModel mWifiModel = null;
    /**
     * Icon resource for the marker; stays at this default unless setDrawableResId is called.
     */
    private int mDrawableResId = R.drawable.ic_wifi_signal_4_light;

    public int getDrawableResId() {
        return mDrawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.mDrawableResId = drawableResId;
    }

    public String getClusterName() {
        return mClusterName;
    }

    public void setClusterName(String clusterName) {
        this.mClusterName = clusterName;
    }

    public WifiClusterItem(double lat, double lng) {
        this.mLatLng = new LatLng(lat, lng);
        Log.i("WifiClusterItem", "Latitude " + lat + " Longitude " + lng);
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public WifiModel getWifiModel() {
        return mWifiModel;
    }

    public void setWifiModel(WifiModel wifiModel) {
        this.mWifiModel = wifiModel;
    }

    @Override
    public boolean equals(Object obj) {
        // Needs a non-null argument and a set WifiModel on this item; a subclass instance never
        // matches because the class is compared exactly.
        if(obj.getClass() != WifiClusterItem.class) return false;

        WifiClusterItem other = (WifiClusterItem) obj;

        return getWifiModel().equals(other.getWifiModel());
    }

    @Override
    public int hashCode() {
        return getWifiModel().hashCode();
    }

    /**
     * Order comes from WifiHelper's comparator applied to the two models, so sorted items follow
     * their models' order.
     */
    @Override
    public int compareTo(@NonNull WifiClusterItem another) {
        return WifiHelper.getWifiComparator().compare(getWifiModel(), another.getWifiModel());
    }
}

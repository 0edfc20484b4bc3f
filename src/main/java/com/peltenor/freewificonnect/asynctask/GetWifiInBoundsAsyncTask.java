/*
 * Loads stored Wi-Fi entries with distances measured from the centre of the given map bounds. Only
 * the centre coordinates are passed on, so the extent of the bounds does not limit the results.
 */
package com.peltenor.freewificonnect.asynctask;

import android.location.Address;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.List;

public class GetWifiInBoundsAsyncTask extends AsyncTask<LatLngBounds, Address, List<WifiModel>> {

    @Override
    protected List<WifiModel> doInBackground(LatLngBounds... params) {
        LatLngBounds latLngBounds = params[0];
        LatLng center = latLngBounds.getCenter();
        return WifiModel.loadAllWifiWithDistance(center.latitude, center.longitude);
    }
}

package com.peltenor.freewificonnect.callables;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.peltenor.freewificonnect.common.LocationUtils;

import java.util.concurrent.Callable;

/**
 * The app's current fix, else the newest last known fix of the enabled providers, else null. It
 * requests no updates, so it runs on a worker thread without a Looper.
 */
public class LocationFetchCallable implements Callable<Location> {

    private Context mContext = null;

    public LocationFetchCallable(Context context) {
        mContext = context;
    }

    @Override
    public Location call() {
        Location location = LocationUtils.getCurrentLocation();
        if (location == null) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                    location = lastKnown;
                }
            }
        }
        return location;
    }
}

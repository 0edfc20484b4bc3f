package com.peltenor.freewificonnect.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.enums.DistanceUnit;

import java.util.Locale;

/**
 * Holds the last known fix of the app and answers location questions.
 */
public class LocationUtils {

    // Set on the main thread, read by workers.
    private static volatile Location sCurrentLocation = null;

    private LocationUtils() {
    }

    public static void setCurrentLocation(Location location) {
        sCurrentLocation = location;
    }

    /**
     * The last fix handed to setCurrentLocation, or null.
     */
    public static Location getCurrentLocation() {
        return sCurrentLocation;
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) BaseApplication.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The distance with one decimal followed by the unit's label, e.g. "1.2 mi". The distance
     * must already be in that unit.
     */
    public static String getFormattedDistance(double distance, DistanceUnit unit, Context context) {
        return String.format(Locale.getDefault(), "%.1f %s", distance, context.getString(unit.getValue()));
    }
}

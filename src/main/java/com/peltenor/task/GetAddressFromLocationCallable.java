/*
 * Looks up a postal Address for a Location through the platform Geocoder in the device's default
 * locale. It implements Callable so that the blocking lookup can be handed to an executor.
 */
package com.peltenor.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class GetAddressFromLocationCallable implements Callable<Address> {

    private Context mContext = null;
    private Location mLocation = null;

    public GetAddressFromLocationCallable(Context pContext, Location pLocation) {
        mContext = pContext;
        mLocation = pLocation;
    }

    @Override
    public Address call() throws Exception {
        Address place = null;

        // getFromLocation is asked for at most one result; any IOException it throws passes
        // straight out of call.
        Geocoder wGeocoder = new Geocoder(mContext, Locale.getDefault());
        List<Address> listAvailable = wGeocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
        // When no address comes back, call returns null; otherwise the first entry is the default
        // result.
        if(listAvailable != null && !listAvailable.isEmpty()) {
            place = listAvailable.get(0);
            for(Address wAddress : listAvailable) {
                if(wAddress.getCountryName() != null && !wAddress.getCountryName().isEmpty() && wAddress.getAdminArea() != null && wAddress.getAdminArea().isEmpty()) {
                    place = wAddress;
                    break;
                }
            }
        }
        return place;
    }
}

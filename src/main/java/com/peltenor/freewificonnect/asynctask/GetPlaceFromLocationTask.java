/*
 * Builds a Place for the first given Location by looking up an address and a place image URL from
 * its coordinates on a background thread. The two lookups are independent. If either one throws,
 * the error is logged and that field stays unset, so the returned Place is never null but may be
 * empty.
 */
package com.peltenor.freewificonnect.asynctask;

import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;

import com.peltenor.freewificonnect.communication.AddressManager;
import com.peltenor.freewificonnect.model.location.Place;

public class GetPlaceFromLocationTask extends AsyncTask<Location, Void, Place> {
    @Override
    protected Place doInBackground(Location... params) {
        Address address = null;
        String placeImgUrl = null;
        Place place = new Place();
        try {
            address = AddressManager.getAddressFromLatLong(params[0].getLatitude(), params[0].getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (address != null) {
            place.setAddress(address);
        }
        try {
            placeImgUrl = AddressManager.getPlaceImgUrlFromLatLong(params[0].getLatitude(), params[0].getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (placeImgUrl != null) {
            place.setPlaceImgUrl(placeImgUrl);
        }
        return place;
    }
}

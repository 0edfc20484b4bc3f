package com.peltenor.freewificonnect.communication;

import android.location.Address;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.HttpUtility;

import java.util.Locale;

/**
 * Reverse geocoding and place images from the geocoding server (R.string.geocode_end_point and
 * R.string.place_image_end_point, formats of latitude and longitude).
 */
public class AddressManager {

    /**
     * The address of the nearest known place; throws when the server cannot be reached.
     */
    public static Address getAddressFromLatLong(double latitude, double longitude) throws Exception {
        String url = BaseApplication.getAppContext().getString(R.string.geocode_end_point, latitude, longitude);
        JsonObject json = new JsonParser().parse(HttpUtility.readMultipleLinesRespone(HttpUtility.sendGetRequest(url))).getAsJsonObject();
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setFeatureName(getString(json, "featureName"));
        address.setSubLocality(getString(json, "subLocality"));
        address.setLocality(getString(json, "locality"));
        address.setSubAdminArea(getString(json, "subAdminArea"));
        address.setAdminArea(getString(json, "adminArea"));
        address.setCountryName(getString(json, "countryName"));
        address.setCountryCode(getString(json, "countryCode"));
        address.setAddressLine(0, getString(json, "addressLine"));
        return address;
    }

    /**
     * URL of an image of the place at the given point, for Picasso.
     */
    public static String getPlaceImgUrlFromLatLong(double latitude, double longitude) throws Exception {
        return BaseApplication.getAppContext().getString(R.string.place_image_end_point, latitude, longitude);
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}

package com.peltenor.freewificonnect.model.location;

import android.location.Address;

/**
 * The address of a location and an image of the place.
 */
public class Place {
    private Address address;
    private String placeImgUrl;

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getPlaceImgUrl() {
        return placeImgUrl;
    }

    public void setPlaceImgUrl(String placeImgUrl) {
        this.placeImgUrl = placeImgUrl;
    }
}

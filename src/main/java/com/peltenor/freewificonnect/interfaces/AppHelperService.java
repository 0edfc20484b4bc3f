/*
 * Declares location callbacks: request access, fetch the location, and fetch data for it.
 */
package com.peltenor.freewificonnect.interfaces;

public interface  AppHelperService {

    void fetchDataForLocation();

    void requestForLocationAccess();

    void fetchLocation();

}

package com.peltenor.freewificonnect.enums;

/**
 * Steps of the home screen from waiting for a location to having nearby Wi-Fi data.
 */
public enum HomeState {
    FETCHING_LOCATION, LOCATION_NOT_AVAILABLE, FETCHING_DATA, DATA_FETCHED, DATA_AVAILABLE
}

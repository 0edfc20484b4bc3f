package com.peltenor.freewificonnect.events;

public enum BonjourServiceEvents {
    // The discovered services changed
    REFRESH
}

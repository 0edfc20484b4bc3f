/*
 * Lists the distance units, each tied to a string resource for its display label.
 */
package com.peltenor.freewificonnect.enums;

import android.support.annotation.StringRes;

import com.peltenor.freewificonnect.R;

public enum DistanceUnit {
    Kilometer(R.string.distance_unit_kilometer),
    Miles(R.string.distance_unit_miles),
    Metres(R.string.distance_unit_metres);

    DistanceUnit(@StringRes int value) {
        this.mValue = value;
    }

    @StringRes
    private int mValue;

    /**
     * Returns the string resource id, not the resolved text.
     */
    public int getValue() {
        return mValue;
    }
}

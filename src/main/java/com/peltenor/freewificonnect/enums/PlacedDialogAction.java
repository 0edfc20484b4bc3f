/*
 * Enumerates four distinct action values that carry no fields or behavior.
 */
package com.peltenor.freewificonnect.enums;

public enum PlacedDialogAction {
    TERMS,
    PRIVACY,
    ACCEPT,
    CANCEL
}

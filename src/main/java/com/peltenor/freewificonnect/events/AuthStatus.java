/*
 * Two sign-in states: the user is signed in, or signed out.
 */
package com.peltenor.freewificonnect.events;

public enum AuthStatus {
    SIGNED_IN, SIGNED_OUT
}

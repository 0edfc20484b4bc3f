package com.peltenor.freewificonnect.helper;

/**
 * Static string checks.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the value holds more than whitespace.
     */
    public static boolean isNonEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }
}

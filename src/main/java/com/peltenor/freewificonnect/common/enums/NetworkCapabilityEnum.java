package com.peltenor.freewificonnect.common.enums;

/**
 * Security of a Wi-Fi network; stored in WifiModel.capability by name.
 */
public enum NetworkCapabilityEnum {
    SECURITY_NONE, SECURITY_WEP, SECURITY_PSK, SECURITY_EAP
}

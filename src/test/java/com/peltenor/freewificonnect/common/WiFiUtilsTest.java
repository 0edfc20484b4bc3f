/*
 * Checks how WiFiUtils.getSecurity classifies scan capability strings: WEP as WEP, a PSK or SAE
 * key mode as PSK, EAP as EAP, and a string with no security token, or null, as SECURITY_NONE.
 */
package com.peltenor.freewificonnect.common;

import static org.junit.Assert.assertEquals;

import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;

import org.junit.Test;

public class WiFiUtilsTest {

    @Test
    public void getSecurityMapsScanCapabilities() {
        assertEquals(NetworkCapabilityEnum.SECURITY_WEP, WiFiUtils.getSecurity("[WEP][ESS]"));
        assertEquals(NetworkCapabilityEnum.SECURITY_PSK, WiFiUtils.getSecurity("[WPA2-PSK-CCMP][ESS]"));
        // SAE also falls under SECURITY_PSK, so these networks are treated like other password
        // networks.
        assertEquals(NetworkCapabilityEnum.SECURITY_PSK, WiFiUtils.getSecurity("[RSN-SAE-CCMP][ESS]"));
        assertEquals(NetworkCapabilityEnum.SECURITY_EAP, WiFiUtils.getSecurity("[WPA2-EAP-CCMP][ESS]"));
        assertEquals(NetworkCapabilityEnum.SECURITY_NONE, WiFiUtils.getSecurity("[ESS]"));
        assertEquals(NetworkCapabilityEnum.SECURITY_NONE, WiFiUtils.getSecurity(null));
    }
}

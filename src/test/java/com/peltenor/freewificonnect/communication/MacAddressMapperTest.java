/*
 * Checks that MacAddressMapper.getMacAddressMap looks up the vendor for each address prefix
 * through ReplacementServer and returns entries only for addresses it could name.
 */
package com.peltenor.freewificonnect.communication;

import static org.junit.Assert.assertEquals;

import com.peltenor.application.LibBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibBaseApplication.class)
public class MacAddressMapperTest {

    @Test
    public void namesTheVendorOfAKnownPrefix() throws Exception {
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        // The list mixes a known prefix, a null and an unknown prefix. Only the first may appear
        // in the result, and its key comes back in upper case although it was passed in lower
        // case.
        Map<String, String> vendors = MacAddressMapper.getMacAddressMap(
                new ArrayList<>(Arrays.asList("00:00:0c:12:34:56", null, "fe:ff:ff:00:00:01")));
        assertEquals("Cisco Systems, Inc", vendors.get("00:00:0C:12:34:56"));
        assertEquals(1, vendors.size());
    }
}

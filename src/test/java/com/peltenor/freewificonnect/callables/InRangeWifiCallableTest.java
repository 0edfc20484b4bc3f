/*
 * Checks that InRangeWifiCallable turns scan results into WifiModel entries by joining each scan
 * with the row stored under the same BSSID, and with the saved configurations when a list of them
 * is given. The stored row supplies password, location and blocked flag, while the scan marks the
 * entry as scanned. A null scan list must give an empty collection.
 */
package com.peltenor.freewificonnect.callables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.peltenor.application.LibBaseApplication;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.WifiModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibBaseApplication.class)
public class InRangeWifiCallableTest {

    /**
     * Runs after each test so the next test does not reuse this test's database connection.
     */
    @After
    public void closeDb() {
        DaoHelper.closeDb();
    }

    @Test
    public void mergesStoredPasswordIntoScanResult() {
        // Stored row keyed by the same BSSID as the scan below. Its password, latitude 1.5 and
        // blocked flag true are what the merge must carry over into the scanned entry.
        new WifiModel("aa:bb:cc:dd:ee:01", "Cafe", "SECURITY_PSK", "secret", null, true, null, 1.5, 2.5,
                null, null, null, null, null, true).insert();
        ScanResult scanResult = new ScanResult();
        scanResult.SSID = "Cafe";
        scanResult.BSSID = "aa:bb:cc:dd:ee:01";
        // Expected to map to SECURITY_PSK, the same value the stored row holds.
        scanResult.capabilities = "[WPA2-PSK-CCMP][ESS]";
        scanResult.level = -50;

        // call() returns a Collection, so it is copied into a list to allow get(0).
        List<WifiModel> wifis = new ArrayList<>(
                new InRangeWifiCallable(Collections.singletonList(scanResult), null).call());

        assertEquals(1, wifis.size());
        WifiModel wifi = wifis.get(0);
        assertEquals("secret", wifi.getPassword());
        assertEquals(1.5, wifi.getLatitude(), 0);
        assertTrue(wifi.getIsBlocked());
        assertTrue(wifi.isScanned());
        assertEquals("SECURITY_PSK", wifi.getCapability());
        // A saved network that is enabled but not in use is not reported as connecting
        WifiConfiguration saved = new WifiConfiguration();
        // Saved configurations keep the SSID in quotes while the scan SSID has none, so the
        // callable has to match the two forms.
        saved.SSID = "\"Cafe\"";
        saved.status = WifiConfiguration.Status.ENABLED;
        wifi = new InRangeWifiCallable(Collections.singletonList(scanResult), Collections.singletonList(saved)).call().iterator().next();
        assertTrue(wifi.getIsPreConfigured());
        assertNotEquals(NetworkInfo.State.CONNECTING, wifi.getConnectionState());
        // No scan at all gives an empty collection, not null
        Collection<WifiModel> none = new InRangeWifiCallable(null, null).call();
        assertTrue(none.isEmpty());
    }
}

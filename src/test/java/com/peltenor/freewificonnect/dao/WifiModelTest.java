/*
 * Checks WifiModel's storage rules. An insert keeps stored fields that a newer entry for the same
 * MAC leaves null. loadBlocked picks rows by their blocked flag, loadAllWifiWithDistance picks
 * rows that have coordinates, and loadNonEmptyNewWifi picks rows that have a password and have not
 * been uploaded.
 */
package com.peltenor.freewificonnect.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltenor.application.LibBaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibBaseApplication.class)
public class WifiModelTest {

    /**
     * Builds a row whose SSID is derived from the MAC. Longitude is 0.0 whenever a latitude is
     * given, so a null latitude gives a row with no coordinates at all.
     */
    private static WifiModel wifi(String mac, String password, Double latitude, Boolean uploaded) {
        return new WifiModel(mac, "net" + mac, "SECURITY_PSK", password, null, null, null, latitude,
                latitude == null ? null : 0.0, null, null, null, null, null, uploaded);
    }

    private static Set<String> macs(List<WifiModel> wifiModels) {
        Set<String> macs = new HashSet<>();
        for (WifiModel wifiModel : wifiModels) {
            macs.add(wifiModel.getMacAddress());
        }
        return macs;
    }

    // A connection left open by an earlier test's background work must not reach this one.
    @Before
    @After
    public void closeDb() {
        DaoHelper.closeDb();
    }

    @Test
    public void insertKeepsStoredFieldsTheNewEntryLacks() {
        wifi("01", "secret", 1.0, true).insert();
        // A scan entry of the same network, blocked from the detail screen
        WifiModel scanned = new WifiModel("01");
        scanned.setSSID("net01");
        scanned.setIsBlocked(true);
        scanned.insert();

        // The scan entry had no password or latitude, so these come from the earlier row, while
        // the blocked flag comes from the newer entry.
        WifiModel stored = WifiModel.load("01");
        assertEquals("secret", stored.getPassword());
        assertEquals(1.0, stored.getLatitude(), 0);
        assertTrue(stored.getIsBlocked());
        assertEquals(Set.of("01"), macs(WifiModel.loadBlocked()));
    }

    @Test
    public void queriesPickLocatedAndPendingRows() {
        wifi("01", "pw", 0.0, false).insert();
        wifi("02", "", 1.0, null).insert();
        wifi("03", "pw", null, true).insert();
        wifi("04", "pw", null, null).insert();

        // Only 01 and 02 have coordinates. 03 and 04 have none and are left out whatever their
        // other fields hold.
        List<WifiModel> located = WifiModel.loadAllWifiWithDistance(0, 0);
        assertEquals(Set.of("01", "02"), macs(located));
        // The order of results is not asserted, so the row for 02, at latitude 1.0, is found by
        // its MAC.
        WifiModel far = located.get(located.get(0).getMacAddress().equals("02") ? 0 : 1);
        // One degree of latitude at the equator is about 68.7 miles
        assertEquals(68.7, far.getDistance(), 0.1);
        // 01 has a password and uploaded false, and 04 has a password and uploaded null. 02 is
        // dropped for its empty password and 03 because it is already uploaded.
        assertEquals(Set.of("01", "04"), macs(WifiModel.loadNonEmptyNewWifi()));
    }
}

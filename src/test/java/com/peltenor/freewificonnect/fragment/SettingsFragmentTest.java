/*
 * Drives the settings page through HomeActivity's bottom navigation and checks two rows. The
 * auto-connect row flips a stored setting. The blocked row opens BlockedActivity, which lists
 * networks blocked from WifiDetailActivity. Blocking and unblocking both go through the detail
 * screen's block button, so the list reflects what that button stores.
 */
package com.peltenor.freewificonnect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.ListView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BlockedActivity;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.activity.WifiDetailActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.WifiModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    // A connection left open by an earlier test's background work must not reach this one.
    @Before
    @After
    public void closeDb() {
        DaoHelper.closeDb();
    }

    /**
     * Opens HomeActivity, selects the settings tab and drains the main looper, so the fragment's
     * views exist before the caller looks them up by id.
     */
    private static Activity settingsPage() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav))
                .setSelectedItemId(R.id.settings);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void autoConnectRowSwitchesTheStoredSetting() {
        Activity home = settingsPage();
        // The setting starts true, so the two clicks toggle it from true to false and back to
        // true.
        assertTrue(BaseApplication.shouldAutoConnect());
        home.findViewById(R.id.auto_connect).performClick();
        assertFalse(BaseApplication.shouldAutoConnect());
        home.findViewById(R.id.auto_connect).performClick();
        assertTrue(BaseApplication.shouldAutoConnect());
    }

    @Test
    public void blockedNetworkIsListedUntilUnblocked() {
        new WifiModel("0a:00:00:00:00:01", "Corner Cafe", "SECURITY_PSK", null, null, null, null,
                52.52, 13.41, null, null, null, null, null, true).insert();
        // The MAC in the extras matches the row inserted above, so the detail screen works on that
        // row.
        Intent detail = new Intent(BaseApplication.getAppContext(), WifiDetailActivity.class)
                .putExtra("wifi_ssid", "Corner Cafe").putExtra("mac_address", "0a:00:00:00:00:01");
        // Pressing the block button is expected to mark that row blocked, which is what the
        // blocked list later shows.
        Robolectric.buildActivity(WifiDetailActivity.class, detail).setup().get()
                .findViewById(R.id.block_btn).performClick();
        Activity home = settingsPage();
        home.findViewById(R.id.blocked_wifi).performClick();
        Intent blockedIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(BlockedActivity.class.getName(), blockedIntent.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the recorded intent is
        // used to build BlockedActivity here.
        ActivityController<BlockedActivity> blocked = Robolectric.buildActivity(BlockedActivity.class, blockedIntent).setup();
        ListView list = blocked.get().findViewById(R.id.blocked_list);
        // Idled after setup so that list loading posted to the main looper completes before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(blocked.get()).getNextStartedActivity();
        // The same block button, on a second detail screen opened from the list, now unblocks the
        // network.
        Robolectric.buildActivity(WifiDetailActivity.class, detailIntent).setup().get()
                .findViewById(R.id.block_btn).performClick();
        // The count only drops to zero after this pause and resume, so the list is expected to
        // refresh when the activity resumes.
        blocked.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
    }
}

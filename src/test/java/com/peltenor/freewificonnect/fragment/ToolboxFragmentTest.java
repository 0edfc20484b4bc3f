/*
 * Opens the tools tab of HomeActivity and taps each row of the toolbox grid in turn, checking
 * which screen each one starts. The grid is measured and laid out by hand so its rows exist as
 * child views. The expected array has one entry per row, with null for a row that must start
 * nothing.
 */
package com.peltenor.freewificonnect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.dao.DaoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolboxFragmentTest {

    @After
    public void closeDb() {
        DaoHelper.closeDb();
    }

    @Test
    public void eachToolRowOpensItsScreen() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tools);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.toolbox_grid);
        // Forces a 720 by 3000 pixel pass so all seven rows are bound as children. Without a
        // layout pass the RecyclerView has no children to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        // After the layout, the empty loop that follows drains every activity start recorded so
        // far, so each later getNextStartedActivity returns only what the clicked row started.
        list.layout(0, 0, 720, 3000);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Six tools and the ad row at 3 (connected, not pro); the hotspot row opens the system
        // settings on Android 8 and later.
        String[] screens = {Settings.ACTION_WIRELESS_SETTINGS, ".activity.toolbox.FileTransferActivity",
                ".activity.toolbox.SmartWifiActivity", null, ".activity.toolbox.BonjourActivity",
                ".activity.toolbox.NetworkScannerActivity", ".activity.toolbox.RouterConfigurationActivity"};
        // Seven children are expected: the six tools plus the ad row.
        assertEquals(screens.length, list.getChildCount());
        for (int row = 0; row < screens.length; row++) {
            list.getChildAt(row).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // The ad row must start nothing.
            if (screens[row] == null) {
                assertNull(next);
            } else {
                // The first row is checked by its intent action because it targets a system
                // settings screen. The others are checked by short class name, which is relative
                // to the app package, hence the leading dot.
                assertEquals(screens[row], row == 0 ? next.getAction() : next.getComponent().getShortClassName());
            }
        }
    }
}

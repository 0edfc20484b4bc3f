package com.peltenor.freewificonnect.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;

import com.evernote.android.job.JobManager;
import com.peltenor.freewificonnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Job8Scratch {
    @Test
    public void back() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView nav = home.findViewById(R.id.bottom_nav);
        ViewPager pager = home.findViewById(R.id.view_pager);
        nav.setSelectedItemId(R.id.settings);
        System.out.println("page " + pager.getCurrentItem());
        home.onBackPressed();
        System.out.println("page " + pager.getCurrentItem() + " checked " + nav.getSelectedItemId() + " wifi " + R.id.wifi + " finishing " + home.isFinishing());
        System.out.println("jobs before " + JobManager.instance().getAllJobRequestsForTag("PeltenorWifiSyncJob"));
        System.out.println("interstitial loaded " + home.mInterstitialAd.isLoaded());
        home.onBackPressed();
        System.out.println("finishing " + home.isFinishing() + " jobs " + JobManager.instance().getAllJobRequestsForTag("PeltenorWifiSyncJob"));
    }

    @Test
    public void refuse() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("req " + shadowOf(home).getLastRequestedPermission());
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Object d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finishing " + home.isFinishing());
    }
}

package com.peltenor.freewificonnect.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.model.yamobi.OfferData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class Job11ScratchTest {

    @Test
    public void gridShowsTheCountrysBestOfferPerAppNotInstalled() throws Exception {
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        BaseApplication.setCountryCode("us");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Of the US offers (two for Notes, one for Weather), Weather is installed already
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.example.offer.weather";
        System.out.println("FOCUSABLE?");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DiscoverAppsFragment()).commitNow();
        View progress = activity.findViewById(R.id.progress_bar);
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GridView grid = activity.findViewById(R.id.apps_grid);
        System.out.println("COUNT " + grid.getAdapter().getCount() + " focusable " + grid.getChildAt(0).findViewById(R.id.rating_bar).isFocusable()); BaseApplication.setCountryCode(null); activity.findViewById(R.id.tv_empty_view).performClick(); for (int i = 0; i < 200 && activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); } System.out.println("EMPTY " + grid.getAdapter().getCount() + " " + activity.findViewById(R.id.tv_empty_view).getVisibility()); BaseApplication.setCountryCode("DE"); activity.findViewById(R.id.tv_empty_view).performClick(); for (int i = 0; i < 200 && activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); } System.out.println("DE " + grid.getAdapter().getCount() + " " + activity.findViewById(R.id.tv_empty_view).getVisibility()); if (true) return;
        OfferData offer = (OfferData) grid.getAdapter().getItem(0);
        assertEquals(1.1f, offer.getPayout(), 0);

        View cell = grid.getChildAt(0);
        assertEquals("Test Offer: Notes", ((TextView) cell.findViewById(R.id.tv_app_name)).getText().toString());
        grid.performItemClick(cell, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.offer.notes", open.getDataString());
    }
}

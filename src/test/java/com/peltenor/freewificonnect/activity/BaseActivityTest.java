/*
 * Checks two HomeActivity behaviours. One is an update prompt driven by the version the
 * replacement server reports, and the other is ad handling when the user backs out. Each test
 * builds its own HomeActivity, and the database the activity opens is closed after every test. The
 * helpers hasText and shown search the view tree and Robolectric's record of shown dialogs.
 */
package com.peltenor.freewificonnect.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.DaoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void closeDb() {
        // Closes the database the activity opened, so it is not left open into the next test in
        // the same JVM.
        DaoHelper.closeDb();
    }

    @Test
    public void newerServerVersionShowsTheUpdatePrompt() throws Exception {
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        Context app = RuntimeEnvironment.getApplication();
        // This build is older than the server's version 1
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Robolectric.buildActivity(HomeActivity.class).setup();
        String message = app.getString(R.string.update_message);
        // The version answer arrives from another thread, so the test polls up to 200 times, 50 ms
        // apart, about 10 seconds. Each pass idles the main looper so the dialog can be shown.
        for (int i = 0; i < 200 && !shown(message); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of ending quietly.
        assertTrue(shown(message));
    }

    @Test
    public void nativeAdRendersAndInterstitialShowsOnBack() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only a visible TextView holding exactly this test-ad text counts, because hasText
        // requires isShown.
        assertTrue(hasText(home.getWindow().getDecorView(), "Test ad: sample app"));
        assertTrue(home.mInterstitialAd.isLoaded());

        // The test expects back to consume the loaded interstitial and finish the activity, as the
        // two asserts below check.
        home.onBackPressed();

        assertFalse(home.mInterstitialAd.isLoaded());
        assertTrue(home.isFinishing());
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares characters against any CharSequence, so spanned text still
        // matches. isShown also requires every ancestor to be visible.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shown(String message) {
        // getShownDialogs also keeps dialogs that were dismissed, so each one is checked to be
        // still showing. Its message view is the platform's android.R.id.message, which may be
        // null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Robolectric tests of SplashActivity's two launch paths, both ending on HomeActivity. In the
 * first, the splash container is hidden and a tap on the skip button starts Home. In the second,
 * after BaseApplication.resetFirstTimeUser(), nothing starts until the main looper's clock
 * advances one second. That test then opens Home from the splash's intent and counts the bottom
 * navigation items.
 */
package com.peltenor.freewificonnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.dao.DaoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs after each test, so the next test does not inherit the previous test's database handle.
     */
    @After
    public void closeDb() {
        DaoHelper.closeDb();
    }

    @Test
    public void firstTimeUserSeesSignInAndSkipOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs only the main-looper messages that are already due; anything posted with a delay
        // stays queued, which the second test relies on.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, splash.findViewById(R.id.splash_container).getVisibility());
        splash.findViewById(R.id.skip_btn).performClick();

        // Pops the intent that the click passed to startActivity; if the click started nothing,
        // this is null and the next line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void returningUserReachesHomeAfterASecondWithFourPages() {
        BaseApplication.resetFirstTimeUser();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after setup nothing has started yet; the start of Home waits on the clock.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Moves the paused main looper's clock forward one second and runs the messages that come
        // due, among them the one that starts Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Builds Home from the splash's own intent, so it gets whatever extras the splash put on
        // it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        BottomNavigationView nav = home.findViewById(R.id.bottom_nav);
        assertEquals(4, nav.getMenu().size());
    }
}

/*
 * Drives SplashActivity's sign-in buttons, passes a result from SignInStandInActivity back into
 * it, and checks what the app stores and which screen it opens. A third test signs a stored user
 * out from the Profile tab of HomeActivity. Each test assigns controller, and tearDown uses it
 * together with FirebaseAuth, EventBus and DaoHelper to clear sign-in state between tests.
 */
package com.peltenor.freewificonnect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.activity.SplashActivity;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** J2 and J3: sign-in through the stand-in screen from the splash, and sign-out from the Profile page. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    /**
     * Each test sets this, either through tapOnSplash or directly, because tearDown calls pause,
     * stop and destroy on it. A test that left it null would fail in tearDown.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        // Ends the activity's lifecycle first. It then clears the auth session, sticky events and
        // pending main-looper work, and closes the database, so no signed-in state carries into
        // the next test.
        controller.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
        EventBus.getDefault().removeAllStickyEvents();
        shadowOf(Looper.getMainLooper()).idle();
        DaoHelper.closeDb();
    }

    /**
     * Sets up SplashActivity, clicks the given button and asserts that SignInStandInActivity was
     * started. It then hands resultCode and result back to the splash as that activity's result.
     * Idling lets the result handling finish before the caller makes its assertions.
     */
    private SplashActivity tapOnSplash(int button, int resultCode, Intent result) {
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = (SplashActivity) controller.get();
        splash.findViewById(button).performClick();
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInStandInActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(splash).receiveResult(signIn, resultCode, result);
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void googleSignInFromSplashStoresUserAndOpensHome() {
        // resultOf builds the result intent carrying the name and email that the stored user is
        // expected to have.
        SplashActivity splash = tapOnSplash(R.id.btn_google_sign_in, Activity.RESULT_OK,
                SignInStandInActivity.resultOf("Ann Lee", "ann@example.com"));

        assertEquals("Ann Lee", User.load().getName());
        assertEquals("ann@example.com", User.load().getEmail());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Opening HomeActivity must also finish the splash so it is not left behind.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelledFacebookSignInStoresNothing() {
        // A cancelled result carries no data, so null is passed.
        SplashActivity splash = tapOnSplash(R.id.login_button, Activity.RESULT_CANCELED, null);

        assertNull(User.load());
        // Nothing is started and the splash stays open, so a cancel leaves the user on the sign-in
        // choice.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void signOutFromProfileClearsUserAndShowsButtons() throws Exception {
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        // Granted before HomeActivity is built, since no step below answers a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A stored user makes the Profile page show the name and hide the login buttons.
        new User(null, "google.com:bo@example.com", "Bo", "bo@example.com", null, 1, "t").insert();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity home = controller.get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.profile);
        shadowOf(Looper.getMainLooper()).idle();
        // Searching within the parent of user_img limits the lookups to the profile page's own
        // views.
        View page = (View) home.findViewById(R.id.user_img).getParent();
        TextView name = page.findViewById(R.id.name);
        assertEquals("Bo", name.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.login_action_container).getVisibility());

        // Tapping the avatar opens a confirmation dialog, and its positive button performs the
        // sign-out. Idling then lets the resulting updates run.
        page.findViewById(R.id.user_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Sign-out must delete the stored user, blank the name and show the login buttons again.
        assertNull(User.load());
        assertEquals("", name.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.login_action_container).getVisibility());
    }
}

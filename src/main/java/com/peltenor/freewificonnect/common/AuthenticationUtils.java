package com.peltenor.freewificonnect.common;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.DaoMaster;
import com.peltenor.freewificonnect.events.AuthStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * Signs the user out of the app and of the sign-in services.
 */
public class AuthenticationUtils {

    private static AuthenticationUtils sInstance;

    // The stored user is read from the database when needed, so nothing of the context is kept.
    public static void init(Context context) {
        sInstance = new AuthenticationUtils();
    }

    public static AuthenticationUtils getInstance() {
        return sInstance;
    }

    /**
     * Deletes the stored user, signs out of Firebase and Facebook and tells the listeners.
     */
    public void logout() {
        new DaoMaster(DaoHelper.getInstance()).newSession().getUserDao().deleteAll();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        EventBus.getDefault().post(AuthStatus.SIGNED_OUT);
    }
}

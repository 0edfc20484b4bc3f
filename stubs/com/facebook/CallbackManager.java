// Stand-in for the Facebook SDK's com.facebook.CallbackManager (and its Factory): hands the result
// of the stand-in sign-in screen, opened by LoginButton, to the registered login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;

public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;

    private FacebookCallback<LoginResult> mLoginCallback;

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || mLoginCallback == null) {
            return false;
        }
        String token = SignInStandInActivity.tokenOf(data);
        if (resultCode == Activity.RESULT_OK && token != null) {
            mLoginCallback.onSuccess(new LoginResult(new AccessToken(token)));
        } else {
            mLoginCallback.onCancel();
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton: a plain Button whose tap
// opens the stand-in sign-in screen from the fragment set with setFragment; the result goes through
// the fragment's onActivityResult to the CallbackManager. Permissions are not asked for.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;

public class LoginButton extends Button {

    private Fragment mFragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.startActivityForResult(SignInStandInActivity.intent(getContext(), "Facebook"),
                        CallbackManager.LOGIN_REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }
}

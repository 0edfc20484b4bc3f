// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser: the name and email typed on
// the stand-in sign-in screen. Stand-in accounts have no photo.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String mUid;
    private final String mDisplayName;
    private final String mEmail;

    FirebaseUser(String uid, String displayName, String email) {
        mUid = uid;
        mDisplayName = displayName;
        mEmail = email;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}

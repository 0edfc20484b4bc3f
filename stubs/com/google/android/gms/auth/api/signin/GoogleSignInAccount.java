// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount.
// Its ID token is the stand-in token of the typed name and email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mIdToken;

    GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getId() {
        return SignInStandInActivity.claim(mIdToken, SignInStandInActivity.EXTRA_EMAIL);
    }

    public String getIdToken() {
        return mIdToken;
    }
}

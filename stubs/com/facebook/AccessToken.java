// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of the stand-in sign-in
// screen (it holds the typed name and email).
package com.facebook;

public final class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}

// Stand-in for Firebase Auth's com.google.firebase.auth.AuthCredential: a provider and its token.
package com.google.firebase.auth;

public class AuthCredential {

    final String mProvider;
    final String mToken;

    AuthCredential(String provider, String token) {
        mProvider = provider;
        mToken = token;
    }
}

// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi. The
// sign-in intent opens the stand-in sign-in screen; its result becomes the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return SignInStandInActivity.intent(client.getContext(), "Google");
    }

    /**
     * Cancel (no data) gives a result that is not a success.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String token = SignInStandInActivity.tokenOf(data);
        return new GoogleSignInResult(token == null ? null : new GoogleSignInAccount(token));
    }
}

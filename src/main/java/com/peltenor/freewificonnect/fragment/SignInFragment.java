/*
 * Signs the user in with Google or Facebook and turns the provider's token into a Firebase
 * credential. The Google button starts the sign-in intent under RC_SIGN_IN, and onActivityResult
 * passes a successful result to firebaseAuthWithGoogleAccount. The Facebook LoginButton result
 * comes through the same onActivityResult under other request codes, via mCallbackManager, and
 * reaches firebaseAuthWithFacebookResult. Both methods store the token and account type before
 * calling signInWithCredential. The Firebase auth-state listener, registered only between onStart
 * and onStop, then builds a User from those fields and hands it to handleUserSignIn, which saves
 * it, announces SIGNED_IN and closes the host activity.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.activity.SplashActivity;
import com.peltenor.freewificonnect.common.AuthenticationUtils;
import com.peltenor.freewificonnect.constansts.AppConstants;
import com.peltenor.freewificonnect.dao.User;
import com.peltenor.freewificonnect.events.AuthStatus;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

import org.greenrobot.eventbus.EventBus;

public class SignInFragment extends Fragment {

    private static final String LOGGER_TAG = "SignInFragment";
    /**
     * Marks the Google sign-in result; onActivityResult forwards every other request code to the
     * Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 1;

    private GoogleApiClient mGoogleApiClient = null;
    private CallbackManager mCallbackManager = null;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Set just before a Firebase sign-in so the auth-state listener can attach the provider token
     * to the new User.
     */
    private String mAuthToken = null;
    /**
     * Stays 0 until one of the firebaseAuthWith methods runs, and the listener acts only when it
     * is above zero.
     */
    private int mAccountType;

    /**
     * Read in onCreateView, so setOnSkipClickListener must be called before the view is created;
     * if it is left null, the skip text has no handler.
     */
    private View.OnClickListener mOnSkipClickListener = null;
    private View.OnClickListener mOnGoogleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The result returns to this fragment's onActivityResult with RC_SIGN_IN.
            startActivityForResult(signInIntent, RC_SIGN_IN);
            AnalyticsHelper.getInstance().trackEvent("sign_in_screen", "google", "clicked");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requesting an ID token with the web client id is what lets getIdToken() supply the token
        // used for the Firebase Google credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestProfile()
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mCallbackManager = CallbackManager.Factory.create();

        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                // Firebase also calls the listener as soon as it is added, with the current user;
                // this guard stops an already signed-in session from being handled before a
                // sign-in was started here.
                if (mAccountType > 0) {
                    if (firebaseUser != null) {
                        User user = new User(firebaseUser, mAccountType);
                        user.setAuthCode(mAuthToken);
                        handleUserSignIn(user);
                        AnalyticsHelper.getInstance().trackEvent("sign_in_screen", "google", "succeed");
                    } else {
                        AnalyticsHelper.getInstance().trackEvent("sign_in_screen", "google", "failed");
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        Button btnGoogleSignIn = (Button) fragmentView.findViewById(R.id.btn_google_sign_in);
        TextView tvSkip = (TextView) fragmentView.findViewById(R.id.skip_btn);
        btnGoogleSignIn.setOnClickListener(mOnGoogleClickListener);
        // The skip option is shown only when the host is SplashActivity; elsewhere it is hidden
        // but still given the listener.
        if (!(getActivity() instanceof SplashActivity)) {
            tvSkip.setVisibility(View.GONE);
        }
        tvSkip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvSkip.setOnClickListener(mOnSkipClickListener);

        LoginButton loginButton = (LoginButton) fragmentView.findViewById(R.id.login_button);
        loginButton.setReadPermissions("user_friends", "email");
        // Binding the button to this fragment sends the Facebook login result to this fragment's
        // onActivityResult, where mCallbackManager dispatches it to the callback below.
        loginButton.setFragment(this);
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                firebaseAuthWithFacebookResult(loginResult);
                AnalyticsHelper.getInstance().trackEvent("sign_in_screen", "facebook", "succeed");
            }

            @Override
            public void onCancel() {
                AnalyticsHelper.getInstance().trackEvent("sign_in_screen", "facebook", "cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                AnalyticsHelper.getInstance().trackEvent("sign_in_screen", "facebook", "failed");
            }
        });
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        // Re-adding the listener in a later onStart makes Firebase report the current user again,
        // so a sign-in that completed while stopped is handled then, as long as mAccountType is
        // still set.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (mAuthListener != null) {
            // Paired with the add in onStart, so the listener never fires while the fragment is
            // stopped.
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    public void setOnSkipClickListener(View.OnClickListener onClickListener) {
        mOnSkipClickListener = onClickListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null or failed result only logs the failure; the user stays on this screen.
            if (result != null && result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                firebaseAuthWithGoogleAccount(result.getSignInAccount());
            } else {
                AnalyticsHelper.getInstance().trackEvent("sign_in_screen", "google", "failed");
            }
        } else {
            // Facebook results are routed here; without this call the LoginButton callback would
            // never fire.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void firebaseAuthWithGoogleAccount(GoogleSignInAccount acct) {
        Log.d(LOGGER_TAG, "firebaseAuthWithGoogleAccount:" + acct.getId());
        // The token and account type are stored before the sign-in call because the listener reads
        // them when Firebase reports the user.
        mAuthToken = acct.getIdToken();
        // Google account
        mAccountType = AppConstants.USER_TYPE_GOOGLE;
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(mAuthToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(LOGGER_TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in succeeds the auth state listener will be notified and
                        // the signed in user is handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w(LOGGER_TAG, "signInWithCredential", task.getException());
                        }
                    }
                });
    }

    private void firebaseAuthWithFacebookResult(LoginResult result) {
        // The Facebook access token string is kept as the user's auth code in the same way as the
        // Google ID token.
        mAuthToken = result.getAccessToken().getToken();
        // Facebook account
        mAccountType = AppConstants.USER_TYPE_FB;
        AuthCredential credential = FacebookAuthProvider.getCredential(mAuthToken);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(LOGGER_TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in succeeds the auth state listener will be notified and
                        // the signed in user is handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w(LOGGER_TAG, "signInWithCredential", task.getException());
                        }
                    }
                });
    }

    /**
     * Does nothing if the fragment is no longer attached. Otherwise it saves the user, initialises
     * AuthenticationUtils with the application context, and opens HomeActivity only when the host
     * is the root of its task. It then posts a sticky SIGNED_IN, so subscribers that register
     * later still receive it, and finishes the host.
     */
    private void handleUserSignIn(User user) {
        if (user != null) {
            if (getActivity() != null) {
                user.insert();
                AuthenticationUtils.init(getActivity().getApplicationContext());
                if (getActivity().isTaskRoot()) {
                    // Nothing below this activity, so open the home screen
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                }
                EventBus.getDefault().postSticky(AuthStatus.SIGNED_IN);
                getActivity().finish();
            }
        }
    }
}

/*
 * Lets the user sign in with Google or Facebook, exchanges that provider's token for a Firebase
 * credential, and switches between a login panel and a profile panel. Each sign-in path sets
 * mAuthToken and mAccountType before calling signInWithCredential. The auth state listener, added
 * in onStart and removed in onStop, then builds a User from the Firebase user, stores it and
 * refreshes the screen. onAuthStatusReceived is both called directly and subscribed on the
 * EventBus between onAttach and onDetach, and it picks the panel only from User.load(). Tapping
 * the profile picture while a user is stored offers a logout confirmation.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.common.AuthenticationUtils;
import com.peltenor.freewificonnect.constansts.AppConstants;
import com.peltenor.freewificonnect.dao.User;
import com.peltenor.freewificonnect.events.AuthStatus;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends Fragment {

    private static final String LOGGER_TAG = SignInFragment.class.getSimpleName();

    /**
     * onActivityResult uses this request code to tell the Google sign-in result apart from results
     * it forwards to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 1;

    private GoogleApiClient mGoogleApiClient = null;
    private CallbackManager mCallbackManager = null;
    /**
     * Holds the provider token from the start of a sign-in until the auth listener copies it onto
     * the User.
     */
    private String mAuthToken = null;
    /**
     * Stays at the int default 0 until a firebaseAuthWith method sets it; while it is not positive
     * the auth listener does nothing, so state changes seen before any sign-in starts here are
     * ignored.
     */
    private int mAccountType;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private LinearLayout loginContainer;
    private LinearLayout userProfileContainer;
    private TextView userName;
    private TextView userEmail;
    private ImageView userImg;

    /**
     * Picasso keeps only a weak reference to a Target, so this list holds the current one until
     * its bitmap arrives; it is cleared on every refresh.
     */
    private ArrayList<Target> targets = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests an ID token for the web client id in resources, which
        // firebaseAuthWithGoogleAccount needs to build the Google credential, plus the profile,
        // the email and one extra scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestProfile()
                .requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        mCallbackManager = CallbackManager.Factory.create();
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (mAccountType > 0) {
                    // A current user means the sign-in completed; a null user means it failed or
                    // the user signed out, and the screen falls back to the login panel.
                    if (user != null) {

                        User dbUser = new User(user, mAccountType);
                        dbUser.setAuthCode(mAuthToken);
                        handleUserSignIn(dbUser);
                        AnalyticsHelper.getInstance().trackEvent(
                                "sign_in_screen",
                                "google",
                                "succeed");

                    } else {
                        AnalyticsHelper.getInstance().trackEvent(
                                "sign_in_screen",
                                "google",
                                "failed");
                        onAuthStatusReceived(AuthStatus.SIGNED_OUT);
                    }

                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_profile, container, false);
        final Button googleButton = (Button) v.findViewById(R.id.btn_google_sign_in);
        final LoginButton fbButton = (LoginButton) v.findViewById(R.id.login_button);
        loginContainer = (LinearLayout) v.findViewById(R.id.login_action_container);
        userImg = (ImageView) v.findViewById(R.id.user_img);
        userProfileContainer = (LinearLayout) v.findViewById(R.id.user_profile_container);
        userName = (TextView) v.findViewById(R.id.name);
        userEmail = (TextView) v.findViewById(R.id.email);

        userImg.setOnClickListener(mAccountClickListener);
        googleButton.setOnClickListener(mOnGoogleClickListener);

        // setFragment sends the Facebook login result to this fragment's onActivityResult, which
        // forwards every non-Google request code to mCallbackManager.
        fbButton.setReadPermissions("user_friends", "email");
        fbButton.setFragment(this);
        fbButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only hands the token to Firebase; the screen changes later, when the auth
                // listener sees the signed-in user.
                firebaseAuthWithFacebookResult(loginResult);
                AnalyticsHelper.getInstance().trackEvent(
                        "sign_in_screen",
                        "facebook",
                        "succeed");
            }

            @Override
            public void onCancel() {
                AnalyticsHelper.getInstance().trackEvent(
                        "sign_in_screen",
                        "facebook",
                        "cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                AnalyticsHelper.getInstance().trackEvent(
                        "sign_in_screen",
                        "facebook",
                        "failed");
            }
        });
        // The status argument is unused there, so passing null just picks the starting panel from
        // the stored user.
        onAuthStatusReceived(null);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client connects here and disconnects in onStop, so it is live while the fragment is
        // started, which is when the Google button uses it.
        if (null != mGoogleApiClient) {
            mGoogleApiClient.connect();
        }
        // Paired with the removal in onStop, so the listener only acts while the fragment is
        // started.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null or unsuccessful result, for example when the user closes the account picker,
            // is only recorded as a failed event.
            if (result != null && result.isSuccess()) {
                firebaseAuthWithGoogleAccount(result.getSignInAccount());
            } else {
                AnalyticsHelper.getInstance().trackEvent(
                        "sign_in_screen",
                        "google",
                        "failed");
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private View.OnClickListener mOnGoogleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
            AnalyticsHelper.getInstance().trackEvent(
                    "sign_in_screen",
                    "google",
                    "clicked");
        }
    };

    private void firebaseAuthWithGoogleAccount(GoogleSignInAccount acct) {
        Log.d(LOGGER_TAG, "firebaseAuthWithGoogleAccount:" + acct.getId());

        // The token and account type must be set before signInWithCredential, because the auth
        // listener reads both once sign-in completes.
        mAuthToken = acct.getIdToken();
        mAccountType = AppConstants.USER_TYPE_GOOGLE;
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(),
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(LOGGER_TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        // A failed sign-in is only logged here; this callback does not change the
                        // screen.
                        if (!task.isSuccessful()) {
                            Log.w(LOGGER_TAG, "signInWithCredential", task.getException());
                        }
                    }
                });
    }

    private void firebaseAuthWithFacebookResult(LoginResult loginResult) {
        // The same Facebook access token is kept as the stored auth token and used to build the
        // credential.
        mAuthToken = loginResult.getAccessToken().getToken();
        mAccountType = AppConstants.USER_TYPE_FB;

        AuthCredential credential = FacebookAuthProvider.getCredential(mAuthToken);
        mAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(),
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(LOGGER_TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w(LOGGER_TAG, "signInWithCredential", task.getException());
                        }
                    }
                });
    }

    private void handleUserSignIn(User user) {
        // Returns when the fragment has no activity, since the application context below is taken
        // from it.
        if (user == null || getActivity() == null) {
            return;
        }

        // The user is stored before the refresh, because onAuthStatusReceived decides what to show
        // only from User.load().
        user.insert();
        AuthenticationUtils.init(getActivity().getApplicationContext());
        onAuthStatusReceived(AuthStatus.SIGNED_IN);
    }

    private DialogInterface.OnClickListener mConfirmClickListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Signing out of Firebase also notifies the auth listener if it is registered, with no
            // current user.
            FirebaseAuth.getInstance().signOut();
            AuthenticationUtils.getInstance().logout();
            AnalyticsHelper.getInstance().trackEvent("account",
                    "logout", "clicked");
        }
    };

    private View.OnClickListener mAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a stored user gets the logout dialog, and only when the host is a BaseActivity;
            // otherwise the tap does nothing.
            User user = User.load();
            if (user == null) {
                return;
            }

            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showAlertDialog(
                        R.string.alert_title_logout, R.string.alert_message_logout,
                        R.string.btn_title_confirm, mConfirmClickListener,
                        R.string.btn_title_cancel, null);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthStatusReceived(AuthStatus authStatus) {
        // Whatever status arrives, the panel depends only on whether a user is stored, so every
        // call or event gives the same kind of refresh.
        User user = User.load();
        if (user != null) {
            // User signed in.
            userProfileContainer.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.GONE);
            targets.clear();
            targets.add(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The bitmap can arrive after the fragment is detached, when getResources
                    // would throw, so it is dropped.
                    if (!isAdded()) return;
                    RoundedBitmapDrawable bitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(),
                                    bitmap);
                    // The radius is the full user_img_size dimension, while the default picture
                    // below uses half of it; for example, 80 px gives a radius of 80 here and 40
                    // there.
                    bitmapDrawable.setCornerRadius(getResources().getDimensionPixelSize(
                            R.dimen.user_img_size));
                    userImg.setImageDrawable(bitmapDrawable);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
            // After the clear and add above, index 0 is always the Target just created.
            Picasso.with(getActivity()).load(user.getPhotoUrl()).into(targets.get(0));
            userName.setText(user.getName());
            userEmail.setText(user.getEmail());
        } else {
            // User is signed out.
            loginContainer.setVisibility(View.VISIBLE);
            userProfileContainer.setVisibility(View.GONE);
            userName.setText("");
            userEmail.setText("");
            // The signed-out picture is decoded from the default_profile drawable and rounded
            // locally, without going through Picasso.
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                    getResources(), BitmapFactory.decodeResource(getResources(),
                            R.drawable.default_profile));
            roundedBitmapDrawable.setCornerRadius(getResources().getDimensionPixelSize(
                    R.dimen.user_img_size) / 2.f);

            userImg.setImageDrawable(roundedBitmapDrawable);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach keeps onAuthStatusReceived subscribed
        // exactly while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}

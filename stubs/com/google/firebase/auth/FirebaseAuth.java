// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth. It checks nothing:
// signInWithCredential signs in a user with the name and email held by the stand-in token, and the
// AuthStateListeners are called on the main thread when added and on each change, as Firebase does.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        mListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = SignInStandInActivity.claim(credential.mToken, SignInStandInActivity.EXTRA_EMAIL);
        mCurrentUser = new FirebaseUser(credential.mProvider + ":" + email,
                SignInStandInActivity.claim(credential.mToken, SignInStandInActivity.EXTRA_NAME), email);
        notifyListeners();
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        mCurrentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : new ArrayList<>(mListeners)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}

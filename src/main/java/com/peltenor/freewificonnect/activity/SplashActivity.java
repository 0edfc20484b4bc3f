/*
 * Opening screen that shows the sign-in fragment to new users, fetching the country code in the
 * background if none is stored; returning users move to HomeActivity after one second. Every route
 * to the home screen goes through moveToNextScreen, which records that the user has left. The
 * splash is not finished when it starts HomeActivity, so coming back to it makes onResume show an
 * exit prompt. In that prompt, yes finishes the splash and no opens the home screen again.
 */
package com.peltenor.freewificonnect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.fragment.SignInFragment;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.GetCurrentCountryCodeHelper;
import com.peltenor.view.AppLogoView;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private Handler mUiHandler = new Handler();
    /**
     * Set by moveToNextScreen; once it is true, every onResume shows the exit prompt.
     */
    private boolean mNavigatedAway = false;
    private TextView splashText = null;
    private View mSplashContainer = null;
    private SignInFragment mFragment = null;
    private View btnContainer, btnYes, btnNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        mSplashContainer = findViewById(R.id.splash_container);
        btnContainer = findViewById(R.id.btn_container);
        btnYes = findViewById(R.id.btn_yes);
        btnNo = findViewById(R.id.btn_no);
        AppLogoView logoView = findViewById(R.id.peltenor_icon_view);
        logoView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        splashText = findViewById(R.id.splash_text);

        if (BaseApplication.isFirstTimeUser()) {
            // The splash content is hidden while the sign-in fragment fills view_container; its
            // skip action arrives in onClick.
            mSplashContainer.setVisibility(View.GONE);

            mFragment = new SignInFragment();
            mFragment.setOnSkipClickListener(this);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.view_container, mFragment)
                    .commit();

            validateCurrentLocation();
        } else {
            navigateWithDelay();
        }

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextScreen();
            }
        });
    }

    private void validateCurrentLocation() {

        // The code is fetched only when none is stored, and it is saved whenever the listener
        // fires.
        if (BaseApplication.getCountryCode() == null) {
            final GetCurrentCountryCodeHelper getCurrentCountryCodeHelper = new GetCurrentCountryCodeHelper();
            getCurrentCountryCodeHelper.getCountryCode(new GetCurrentCountryCodeHelper.OnCountryCodeReceiveListener() {
                @Override
                public void onCountryCodeReceive(String countryCode) {
                    BaseApplication.setCountryCode(countryCode);
                }
            });
        }
    }

    private void navigateWithDelay() {
        // The pending callback is removed in onDestroy, so it cannot start the home screen after
        // the splash is gone.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveToNextScreen();
            }
        }, 1000);
    }

    public void moveToNextScreen() {
        mNavigatedAway = true;
        // This activity is not finished, so back from the home screen returns here and triggers
        // the exit prompt.
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mNavigatedAway) {
            // A new user's sign-in fragment is removed and the splash container shown, so the
            // prompt text and buttons have a visible host.
            if (mFragment != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(mFragment)
                        .commit();
                mSplashContainer.setVisibility(View.VISIBLE);
            }

            splashText.setText(R.string.msg_exit_confirmation);
            btnContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        // Skip from the sign-in fragment goes to the home screen like any other route and is
        // logged.
        moveToNextScreen();
        AnalyticsHelper.getInstance().trackEvent("sign_in_screen", "skip", "clicked");
    }
}

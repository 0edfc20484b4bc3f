/*
 * Every screen gets this shared behaviour on top of PermissionActivity. onCreate prepares an
 * interstitial ad, and renderAdView fills a native ad view or hides it, both depending on the
 * is_pro resource. rateUs and checkVersion both show a dialog through showAlertDialog whose
 * positive button leads to openStorePage. openStorePage tries the store app first and falls back
 * to the web page. rateUs also records the answer in LibBaseApplication, and the toolbar's Home
 * button acts as Back.
 */
package com.peltenor.freewificonnect.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.peltenor.application.LibBaseApplication;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.asynctask.GetVersionAsyncTask;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.model.VersionModel;
import com.peltenor.permissions.activity.PermissionActivity;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

/**
 * Base of every screen: toolbar, ads, the rate and update prompts and Up navigation.
 */
public class BaseActivity extends PermissionActivity {

    /**
     * Never null; loaded only for the free variant, so isLoaded() stays false for pro.
     */
    protected InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        if (!isPro()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * For layouts holding a Toolbar with id toolbar, under a theme without a window action bar.
     */
    protected void setupToolbar() {
        // Call only after setContentView, otherwise findViewById cannot find the toolbar yet.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * The pro variant is the build whose is_pro resource is true.
     */
    public boolean isPro() {
        return getResources().getBoolean(R.bool.is_pro);
    }

    /**
     * Only VISIBLE or GONE, since HomeWifiAdapter counts the ad row only when VISIBLE.
     */
    public void renderAdView(final CustomNativeAdvancedAdView adView) {
        if (adView == null) {
            return;
        }
        // Without a network the request is not attempted and the row is hidden at once, instead of
        // waiting for a load failure.
        if (isPro() || !Utils.haveNetworkConnection()) {
            adView.setVisibility(View.GONE);
            return;
        }
        // Either an app-install or a content ad may arrive; both go to the same view, which
        // becomes visible only once it holds an ad, while a failed load hides it.
        new AdLoader.Builder(this, getString(R.string.native_ad_unit_id))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        adView.render(ad);
                        adView.setVisibility(View.VISIBLE);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        adView.render(ad);
                        adView.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adView.setVisibility(View.GONE);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Opens this app's store page and records it, so the launch prompt stops.
     */
    public void rateUs() {
        showAlertDialog(R.string.settings_rate_us, R.string.rate_message, R.string.btn_title_rate,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is committed before the store is opened, so the prompt stays
                        // off even if the user leaves the store page without rating.
                        LibBaseApplication.setRated();
                        // A null listener on Later just closes the dialog and records nothing, so
                        // shouldAskForRate asks again on the next fifth launch.
                        openStorePage();
                    }
                }, R.string.btn_title_later, null);
    }

    private void openStorePage() {
        try {
            // The market scheme is handled by the store app; when no activity can handle it, the
            // same package id is opened as a web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Offers the update when the server's version for this variant is above this build's
     * versionCode. No answer from the server shows nothing.
     */
    @SuppressLint("StaticFieldLeak")
    protected void checkVersion() {
        new GetVersionAsyncTask() {
            @Override
            protected void onPostExecute(VersionModel model) {
                // The task can finish after the screen was closed, and a dialog needs a live
                // window, so nothing is shown then.
                if (model == null || isFinishing()) {
                    return;
                }
                // Example: a free build with versionCode 12 gets the prompt when versionFree is
                // 13, and nothing when it is 12 or lower.
                int latest = isPro() ? model.getVersionPro() : model.getVersionFree();
                try {
                    if (latest > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        showAlertDialog(R.string.update_title, R.string.update_message,
                                R.string.btn_title_update, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openStorePage();
                                    }
                                }, R.string.btn_title_later, null);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed lookup of this build's own package is only logged, and no dialog is
                    // shown.
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Takes string resource ids; a null listener makes that button just dismiss the dialog.
     */
    public void showAlertDialog(int titleRes, int messageRes, int positiveRes,
                                DialogInterface.OnClickListener positiveListener, int negativeRes,
                                DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, positiveListener)
                .setNegativeButton(negativeRes, negativeListener)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back, returning to the previous screen instead of starting a
        // parent activity; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

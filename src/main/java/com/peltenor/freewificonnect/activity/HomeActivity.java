/*
 * Hosts the four-page home screen, with a ViewPager driven by the bottom navigation bar, a Wi-Fi
 * toggle in the toolbar menu and a first-run guide overlay. On creation it starts
 * WifiConnectService, marks the app as in the foreground, decides whether setup mode applies and
 * asks for fine location permission; denying that request closes the activity. The first page
 * reports progress through onStateChange, and in setup mode each report and each permission grant
 * redraw the overlay through handleSetupScreen. handleSetupScreen may in turn ask the first page,
 * as an AppHelperService, to fetch location or data. Pressing back on the first page schedules the
 * sync job if none is queued.
 */
package com.peltenor.freewificonnect.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.adapter.HomePagerAdapter;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.JobUtils;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.constansts.AppConstants;
import com.peltenor.freewificonnect.enums.HomeState;
import com.peltenor.freewificonnect.enums.PlacedDialogAction;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.BottomNavigationViewHelper;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;
import com.peltenor.freewificonnect.helper.job.WifiSyncJob;
import com.peltenor.freewificonnect.interfaces.AppHelperService;
import com.peltenor.freewificonnect.interfaces.HomeStateManager;
import com.peltenor.freewificonnect.service.WifiConnectService;
import com.peltenor.freewificonnect.view.PlacedDialog;
import com.peltenor.permissions.activity.PermissionActivity;
import com.peltenor.permissions.listener.PermissionListener;

import pl.droidsonroids.gif.GifImageView;

public class HomeActivity extends BaseActivity implements HomeStateManager, PermissionListener {

    /**
     * Request code for the location permission check; onPermissionDenied closes the activity only
     * for this code.
     */
    private static final int REQUEST_ID_LOCATION = 1;
    /**
     * Static, so it is shared by every instance: onCreate sets it true and onDestroy sets it
     * false.
     */
    public static boolean isAppInForeground = false;
    /**
     * True only when the setup guide is still required and the user is new. Skipping the guide or
     * reaching DATA_AVAILABLE clears it, and after that onStateChange and onPermissionGranted stop
     * redrawing the overlay.
     */
    private boolean isInSetupMode = false;
    private WifiManager wifiManager = null;
    private WifiApManager wifiApManager = null;
    private ViewPager viewPager = null;
    private BottomNavigationView bottomNavigationView = null;
    /**
     * Null until the first page reports a state through onStateChange, or until handleSetupScreen
     * sets FETCHING_LOCATION itself.
     */
    private HomeState homeState;
    /**
     * Turns the Wi-Fi radio on or off and logs the change. onPrepareOptionsMenu detaches this
     * listener while it syncs the switch, so only a user toggle reaches it.
     */
    private CompoundButton.OnCheckedChangeListener wifiOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(isChecked);
                AnalyticsHelper.getInstance().trackEvent("home_screen", "wifi_switch", isChecked ? "enabled" : "disabled");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar();

        Intent serviceIntent = new Intent(this, WifiConnectService.class);
        // Passes show_notification as false, so the service started from this screen is told not
        // to post its notification.
        serviceIntent.putExtra("show_notification", false);

        startService(serviceIntent);
        isAppInForeground = true;

        // Decided once per creation, before any page can call onStateChange, which reads it.
        isInSetupMode = BaseApplication.isSetupGuideRequired() && BaseApplication.isFirstTimeUser();

        // The launch intent is handled here, once, and later ones in onNewIntent, so a notification
        // tap is tracked either way.
        if (savedInstanceState == null) processIntent(getIntent());

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        wifiApManager = new WifiApManager(this.getApplicationContext());

        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Three pages on each side of the current one covers all four pages, so every page's view
        // stays alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(3);

        bottomNavigationView = findViewById(R.id.bottom_nav);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Maps each menu item to a page index, for example profile to 2. An unknown id
                // leaves the page unchanged but still returns true, so the item is shown as
                // selected.
                switch (item.getItemId()) {
                    case R.id.wifi:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.tools:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.profile:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.settings:
                        viewPager.setCurrentItem(3);
                        break;
                }

                return true;
            }
        });

        // Each launch shows either the rate prompt or the version check, never both.
        if (BaseApplication.shouldAskForRate()) {
            rateUs();
        } else {
            checkVersion();
        }

        // The result comes back through onPermissionGranted or onPermissionDenied, using
        // REQUEST_ID_LOCATION.
        new PermissionActivity.Permission(this)
                .setPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .setPermissionListener(this)
                .setRationaleMessage(getString(R.string.alert_message_location_rationale))
                .setPermissionDeniedMessage(getString(R.string.alert_message_location_permission_denied))
                .setRequestCode(REQUEST_ID_LOCATION)
                .check();
    }

    /**
     * Redraws the guide overlay from the location setting and homeState. It runs again on every
     * state report, permission grant and retry tap, so each branch sets the visibility of all the
     * guide views and re-registers its listeners rather than relying on the previous drawing.
     */
    private void handleSetupScreen() {

        findViewById(R.id.guide_layer).setVisibility(View.VISIBLE);

        findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.guide_layer).setVisibility(View.GONE);
                BaseApplication.setSetupGuideRequired(false);
                isInSetupMode = false;
            }
        });

        GifImageView dataProgressBar = (GifImageView) findViewById(R.id.data_progress_bar);

        if (LocationUtils.isLocationEnabled()) {

            findViewById(R.id.location_off_guide).setVisibility(View.GONE);

            // With no state yet, or none while location was off, the first page is asked for a
            // location fix, and the overlay assumes FETCHING_LOCATION until that page reports back
            // through onStateChange.
            if (homeState == null || homeState == HomeState.LOCATION_NOT_AVAILABLE) {
                // instantiateItem is used to get the first page; it is acted on only if it
                // implements AppHelperService.
                final Object firstPage = viewPager.getAdapter().instantiateItem(viewPager, 0);
                if (firstPage instanceof AppHelperService) {
                    ((AppHelperService) firstPage).fetchLocation();
                }

                homeState = HomeState.FETCHING_LOCATION;
            }

            // homeState cannot be null here because the block above replaces null. A state without
            // a case, such as one reported while location is off, leaves the overlay as it was.
            switch (homeState) {
                // Once data arrives, the guide is hidden and the flag is persisted, so later state
                // reports no longer redraw it.
                case DATA_AVAILABLE:
                    {
                        findViewById(R.id.guide_layer).setVisibility(View.GONE);
                        BaseApplication.setSetupGuideRequired(false);
                        isInSetupMode = false;
                    }
                    break;

                case FETCHING_DATA:
                    {
                        final View locationIcon = findViewById(R.id.location_icon);
                        final View retryBtn = findViewById(R.id.retry_btn);

                        // Stops the rotation that the FETCHING_LOCATION branch started on the same
                        // icon.
                        if (locationIcon.getAnimation() != null) {
                            locationIcon.getAnimation().cancel();
                        }

                        findViewById(R.id.data_guide).setVisibility(View.VISIBLE);
                        findViewById(R.id.location_waiting_guide).setVisibility(View.GONE);
                        findViewById(R.id.skip_btn).setVisibility(View.VISIBLE);

                        TextView fetchingDataGuideTv = (TextView) findViewById(R.id.fetching_data_guide_tv);

                        // When offline, a retry button re-runs this method, which checks
                        // connectivity again. For example, if the user is offline the retry button
                        // shows; after they connect and tap it, homeState is still FETCHING_DATA,
                        // so the first page is asked for data.
                        if (WiFiUtils.haveNetworkConnection(getApplicationContext())) {
                            fetchingDataGuideTv.setText(R.string.syncing_nearby_available_wifi_text);
                            dataProgressBar.setVisibility(View.VISIBLE);
                            retryBtn.setVisibility(View.GONE);

                            final Object firstPage = viewPager.getAdapter().instantiateItem(viewPager, 0);
                            if (firstPage instanceof AppHelperService) {
                                ((AppHelperService) firstPage).fetchDataForLocation();
                            }

                        } else {
                            retryBtn.setVisibility(View.VISIBLE);

                            retryBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleSetupScreen();
                                }
                            });

                            dataProgressBar.setVisibility(View.GONE);
                            fetchingDataGuideTv.setText(R.string.no_internet_text);
                        }

                    }
                    break;

                case FETCHING_LOCATION:
                    {
                        findViewById(R.id.data_guide).setVisibility(View.GONE);
                        findViewById(R.id.location_waiting_guide).setVisibility(View.VISIBLE);

                        dataProgressBar.setVisibility(View.GONE);
                        findViewById(R.id.skip_btn).setVisibility(View.GONE);

                        // The location icon spins while the app waits for a fix; the FETCHING_DATA
                        // branch cancels the spin.
                        final Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animation);
                        findViewById(R.id.location_icon).setAnimation(rotate);
                        rotate.startNow();
                    }
                    break;
            }
        } else {
            // Location is off, so only the location-off guide is shown, whatever homeState holds.
            final Button turnOnBtn = (Button) findViewById(R.id.btn_turn_on_location);
            final TextView locationOffTv = (TextView) findViewById(R.id.tv_location_off);

            // Turning location on does not help in airplane mode, so the button becomes a retry
            // that re-runs this check instead of requesting access.
            if (Utils.isAirplaneModeOn(this)) {
                turnOnBtn.setText(R.string.msg_retry);
                locationOffTv.setText(R.string.err_message_airplane_mode_enabled);

                turnOnBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleSetupScreen();
                    }
                });
            } else {
                turnOnBtn.setText(R.string.turn_on_location);
                locationOffTv.setText(R.string.location_guide_text);

                turnOnBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first page handles the request for location access. Its outcome
                        // comes back through onActivityResult, which forwards it to that page.
                        final Object firstPage = viewPager.getAdapter().instantiateItem(viewPager, 0);
                        if (firstPage instanceof AppHelperService) {
                            ((AppHelperService) firstPage).requestForLocationAccess();
                        }
                    }
                });

            }

            findViewById(R.id.data_guide).setVisibility(View.GONE);
            findViewById(R.id.location_off_guide).setVisibility(View.VISIBLE);
            findViewById(R.id.location_waiting_guide).setVisibility(View.GONE);

            dataProgressBar.setVisibility(View.GONE);
            findViewById(R.id.skip_btn).setVisibility(View.GONE);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Makes onPrepareOptionsMenu run again, so the Wi-Fi switch picks up changes made while
        // the activity was stopped.
        invalidateOptionsMenu();
    }

    private void registerUser() {

        // The shown flag is saved before the dialog opens, so it appears at most once, even if it
        // is dismissed without an action.
        final boolean isPlacedDialogShown = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AppConstants.PREF_KEY_PLACED_DIALOG_SHOWN, false);

        if (!isPlacedDialogShown) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(AppConstants.PREF_KEY_PLACED_DIALOG_SHOWN, true).apply();

            final PlacedDialog placedDialog = new PlacedDialog(this);
            placedDialog.show();

            placedDialog.onActionListener = new PlacedDialog.PlacedDialogListener() {
                @Override
                public void onActionReceived(PlacedDialogAction action) {
                    switch (action) {
                        case ACCEPT:
                            PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).edit().putBoolean(AppConstants.PREF_KEY_PLACED_APPROVED, true).apply();
                            break;
                        case PRIVACY:
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.placed.com/privacy-policy"));
                            startActivity(browserIntent);
                            break;
                        case TERMS:
                            Intent termsIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.placed.com/terms-of-service"));
                            startActivity(termsIntent);
                            break;
                    }
                }
            };
        } else {
            final boolean isPlacedApproved = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AppConstants.PREF_KEY_PLACED_APPROVED, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        processIntent(intent);
    }

    /**
     * Only intents carrying the free_wifi extra count as a notification tap: the tap time is
     * stored and an analytics event is logged.
     */
    private void processIntent(Intent intent) {
        if (intent.hasExtra("free_wifi")) {
            BaseApplication.setCurrentTimeAsLastNotiSwipedTime();
            AnalyticsHelper.getInstance().trackEvent("home_screen", "notification", "clicked");
        }
    }

    @Override
    public void onBackPressed() {

        // On any other page, back returns to the first page and checks its navigation item instead
        // of leaving.
        if (viewPager.getCurrentItem() != 0) {
            bottomNavigationView.getMenu().getItem(0).setChecked(true);
            viewPager.setCurrentItem(0);
            return;
        }

        // The interstitial shows only if it has already loaded; otherwise the back press goes
        // straight on.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        //schedule sync job if it isn't scheduled
        if (JobManager.instance().getAllJobRequestsForTag(WifiSyncJob.TAG).isEmpty()) {
            JobUtils.scheduleWifiSyncJob();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isAppInForeground = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wifi_switch, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MenuItem wifiOnItem = menu.findItem(R.id.switch_wifi);

        // The action view may be null, so both it and wifiManager are checked before use.
        final SwitchCompat wifiSwitch = (SwitchCompat) wifiOnItem.getActionView();

        if (wifiManager != null && wifiSwitch != null) {

            // While the hotspot is on, the switch is disabled and dimmed to 0.7 alpha.
            wifiSwitch.setEnabled(!wifiApManager.isWifiApEnabled());
            wifiSwitch.setAlpha(wifiApManager.isWifiApEnabled() ? 0.7f : 1.0f);

            // The listener is removed around setChecked so that syncing the switch does not toggle
            // Wi-Fi or log an event.
            wifiSwitch.setOnCheckedChangeListener(null);
            wifiSwitch.setChecked(wifiManager.isWifiEnabled());
            wifiSwitch.setOnCheckedChangeListener(wifiOnCheckedChangeListener);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the first page whatever the request code; nothing happens if that
        // page is not a Fragment.
        final Object fragment = viewPager.getAdapter().instantiateItem(viewPager, 0);

        if (fragment instanceof Fragment) {
            ((Fragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStateChange(HomeState state) {
        // The state is stored even outside setup mode, so getCurrentState and any later overlay
        // redraw see the latest report.
        this.homeState = state;

        if (isInSetupMode) {
            handleSetupScreen();
        }
    }

    @Override
    public HomeState getCurrentState() {
        return homeState;
    }

    @Override
    public boolean isInSetupMode() {
        return isInSetupMode;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Any grant redraws the overlay in setup mode; requestCode is not checked.
        if (isInSetupMode) {
            handleSetupScreen();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Only a denial of the location request closes the activity.
        if (requestCode == REQUEST_ID_LOCATION) {
            finish();
        }
    }
}

/*
 * Shows one Wi-Fi network in detail. getData resolves the network from the intent extras against
 * stored records and the current scan list. refreshUI runs on each resume and fills the name,
 * place, distance, security text and the connect and block buttons from that model. The map
 * fragment receives the model only when it has coordinates, which the shared hasLocation flag
 * tracks. The connect button copies a known password or connects to an open network before opening
 * system Wi-Fi settings, the block button toggles and saves the blocked flag, and a share menu
 * appears only for a connected network.
 */
package com.peltenor.freewificonnect.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.enums.DistanceUnit;
import com.peltenor.freewificonnect.fragment.ShareDialogFragment;
import com.peltenor.freewificonnect.fragment.WifiDetailMapFragment;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.interfaces.ServerResponseListener;
import com.peltenor.shared.task.CallableTask;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

import java.util.List;
import java.util.concurrent.Callable;

public class WifiDetailActivity extends BaseActivity implements ServerResponseListener, OnMapReadyCallback {

    /**
     * The network being shown. getData sets it and onSuccess replaces it; when the intent carries
     * no MAC it stays null, and refreshUI and the connect button then do nothing.
     */
    private WifiModel mCurrentWifi = null;
    private TextView mWifiStatus = null;
    private WifiDetailMapFragment mMapFragment = null;
    private Button mConnectToWifiBtn = null;
    private TextView mWifiNameView = null;
    private TextView mWifiLocationNameView = null;
    private LinearLayout wifiDetailContainer = null;
    private ImageView authIcon = null;
    private Button blockBtn = null;
    private LinearLayout container = null;
    private boolean hasLocation = false;
    /**
     * The network the device is connected to. refreshUI uses it to hide the connect button when it
     * is the shown network.
     */
    private WifiModel mConnectedWifiModel = null;

    private CustomNativeAdvancedAdView adView = null;

    /**
     * Recenters the map on the network only when coordinates are known; the click is tracked
     * either way.
     */
    private View.OnClickListener mOnWifiInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMapFragment != null) {
                if (hasLocation) {
                    mMapFragment.moveToWifiLocation();
                }
            }
            AnalyticsHelper.getInstance().trackEvent("wifi_detail_screen",
                    "wifi_info",
                    "clicked");
        }
    };

    /**
     * For an open network the connect runs inside a CallableTask. For a secured network with a
     * known password, the password goes to the clipboard instead. In either case, and also when
     * neither is true, the system Wi-Fi settings screen opens next whenever a model is present.
     */
    private View.OnClickListener onConnectBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentWifi != null) {
                if (WiFiUtils.isWifiFreeOrPasswordKnown(mCurrentWifi)) {
                    // valueOf needs the stored capability to be the exact name of an enum
                    // constant; getData fills in SECURITY_NONE for unscanned networks that have
                    // none.
                    if (NetworkCapabilityEnum.valueOf(mCurrentWifi.getCapability()) ==
                            NetworkCapabilityEnum.SECURITY_NONE) {
                        CallableTask task = new CallableTask(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                WiFiUtils.connectToNetwork(wifi, mCurrentWifi);
                                return null;
                            }
                        });
                        task.execute();
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label reuses the copied-message string; the clip text is the
                        // password itself.
                        ClipData clip = ClipData.newPlainText(getString(R.string.clipboard_pwd_copied), mCurrentWifi.getPassword());
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(WifiDetailActivity.this, R.string.clipboard_pwd_copied, Toast.LENGTH_LONG).show();
                    }
                }
                // Settings opens after both branches, so the user can finish or check the
                // connection there.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);

                AnalyticsHelper.getInstance()
                        .trackEvent("wifi_detail_screen",
                                "connect",
                                "clicked");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWifiNameView = (TextView) findViewById(R.id.wifi_name);
        mWifiLocationNameView = (TextView) findViewById(R.id.wifi_location_name);
        mWifiStatus = (TextView) findViewById(R.id.wifi_capability_status);
        mMapFragment = (WifiDetailMapFragment) getFragmentManager().findFragmentById(R.id.map_detail_fragment);
        mConnectToWifiBtn = (Button) findViewById(R.id.connect_btn);
        wifiDetailContainer = (LinearLayout) findViewById(R.id.wifi_detail_container);
        blockBtn = (Button) findViewById(R.id.block_btn);
        container = (LinearLayout) findViewById(R.id.container);
        authIcon = (ImageView) findViewById(R.id.img_auth_icon);

        // Read before getData, which overwrites it when the intent reports a CONNECTED state.
        mConnectedWifiModel = WiFiUtils.getConnectedWifi(getApplicationContext());
        // getData must fill mCurrentWifi here, because refreshUI in onResume reads it and onResume
        // runs after onCreate.
        getData();

        mConnectToWifiBtn.setOnClickListener(onConnectBtnClickListener);
        mMapFragment.getMapAsync(this);

        mWifiLocationNameView.setOnClickListener(mOnWifiInfoClickListener);
        mWifiNameView.setOnClickListener(mOnWifiInfoClickListener);

        // Slide the detail panel up while shrinking the map to the remaining space
        TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f) {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                // Example: with a 1000 px container and a 400 px detail panel, the map is 1000 px
                // at time 0, 800 px at 0.5 and 600 px at the end. The panel moves from one own
                // height below its place (1.0) up to it (0.0).
                View mapView = mMapFragment.getView();
                ViewGroup.LayoutParams lp = mapView.getLayoutParams();
                lp.height = (int) (container.getMeasuredHeight() - interpolatedTime * wifiDetailContainer.getMeasuredHeight());
                mapView.setLayoutParams(lp);
            }
        };

        // Waits 500 ms, then runs for 300 ms, slowing down near the end.
        slide.setDuration(300);
        slide.setStartOffset(500);
        slide.setInterpolator(new DecelerateInterpolator());

        wifiDetailContainer.startAnimation(slide);

        adView = (CustomNativeAdvancedAdView) findViewById(R.id.ad_view);
    }

    /**
     * Resolution order is the stored record by MAC, then the live connected network if the intent
     * says CONNECTED, and finally a bare model holding the MAC and SSID. A matching model in the
     * scan list then replaces it. Without a MAC extra nothing is set.
     */
    private void getData() {
        String mac = getIntent().getStringExtra("mac_address");
        String ssid = getIntent().getStringExtra("wifi_ssid");
        String connState = getIntent().getStringExtra("connection_state");
        if (mac != null && !mac.isEmpty()) {
            mCurrentWifi = WifiModel.load(mac);
            List<WifiModel> tempList = WiFiUtils.getAllWifiList();

            if (mCurrentWifi == null) {
                // Only a CONNECTED state from the intent switches to the live connected network;
                // any other state builds a bare model.
                if (connState != null && NetworkInfo.State.valueOf(connState) == NetworkInfo.State.CONNECTED) {
                    mConnectedWifiModel = WiFiUtils.getConnectedWifi(getApplicationContext());
                    mCurrentWifi = mConnectedWifiModel;
                } else {
                    mCurrentWifi = new WifiModel(mac);
                    mCurrentWifi.setSSID(ssid);
                }
            }

            if (mCurrentWifi != null) {
                // Matching uses WifiModel.equals. A hit swaps in the scanned instance, so
                // scan-only fields such as the scanned flag come from the live scan.
                int index = tempList.indexOf(mCurrentWifi);
                if (index > -1) {
                    mCurrentWifi = tempList.get(index);
                } else {
                    // A network missing from the scan is marked not scanned, which hides the
                    // connect button and shows a distance. Without a stored capability it is
                    // treated as open.
                    mCurrentWifi.setScanned(false);
                    if (mCurrentWifi.getCapability() == null) {
                        mCurrentWifi.setCapability(NetworkCapabilityEnum.SECURITY_NONE.name());
                    }
                }

                // Stored coordinates set hasLocation here. A scanned network without coordinates
                // takes the device location instead, since it is in range, and refreshUI later
                // sees those coordinates and sets hasLocation.
                if ((mCurrentWifi.getLatitude() != null && mCurrentWifi.getLongitude() != null)) {
                    hasLocation = true;
                } else if (mCurrentWifi.isScanned()) {
                    // This may be null before any fix; the coordinates then stay empty and the map
                    // is not fed.
                    Location currentLocation = LocationUtils.getCurrentLocation();
                    if (currentLocation != null) {
                        mCurrentWifi.setLongitude(currentLocation.getLongitude());
                        mCurrentWifi.setLatitude(currentLocation.getLatitude());
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The interstitial is inherited state. It shows only if it finished loading, after the
        // back navigation has been handled.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    /**
     * Runs on every resume, so the connection state, button visibility, labels and block listener
     * are worked out again each time.
     */
    private void refreshUI() {
        renderAdView(adView);

        if (mCurrentWifi != null) {
            String connState = getIntent().getStringExtra("connection_state");
            if (mCurrentWifi.getLatitude() != null && mCurrentWifi.getLongitude() != null) {
                hasLocation = true;
            }

            // An unknown state name is caught, and the model keeps its current state.
            if (connState != null && !connState.isEmpty()) {
                try {
                    mCurrentWifi.setConnectionState(NetworkInfo.State.valueOf(connState));
                } catch (IllegalArgumentException e) {
                    // unknown state name, keep the current state
                }
            }

            // Connect shows only for networks in the current scan that are not the connected one.
            // Example: scanned is true and the connected model equals this one, so the result is
            // true & !true = false and the button is hidden.
            boolean canConnect = mCurrentWifi.isScanned();
            if (mConnectedWifiModel != null) {
                canConnect &= !mConnectedWifiModel.equals(mCurrentWifi);
            }

            if (canConnect) {
                mConnectToWifiBtn.setVisibility(View.VISIBLE);

            } else {
                mConnectToWifiBtn.setVisibility(View.GONE);
            }

            // The blocked flag is a Boolean; null counts as not blocked.
            if (mCurrentWifi.getIsBlocked() != null && mCurrentWifi.getIsBlocked()) {
                blockBtn.setText(R.string.btn_title_unblock);
            } else {
                blockBtn.setText(R.string.btn_title_block);
            }
            // Unblocking only clears the flag. Blocking also removes the saved network by SSID
            // inside a CallableTask, and only on KitKat or later.
            blockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentWifi.getIsBlocked() != null && mCurrentWifi.getIsBlocked()) {
                        mCurrentWifi.setIsBlocked(false);
                        blockBtn.setText(R.string.btn_title_block);
                        AnalyticsHelper.getInstance()
                                .trackEvent("wifi_detail_screen",
                                        "unblock",
                                        "clicked");
                    } else {
                        mCurrentWifi.setIsBlocked(true);
                        blockBtn.setText(R.string.btn_title_unblock);
                        CallableTask task = new CallableTask(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    WiFiUtils.removeNetwork(WifiDetailActivity.this, mCurrentWifi.getSSID());
                                }
                                return null;
                            }
                        });
                        task.execute();

                        AnalyticsHelper.getInstance()
                                .trackEvent("wifi_detail_screen",
                                        "block",
                                        "clicked");
                    }
                    // Saves the toggled flag in both branches.
                    mCurrentWifi.insert();
                }
            });

            if (hasLocation) {
                mMapFragment.setData(mCurrentWifi);
            }
            mWifiNameView.setText(mCurrentWifi.getSSID());

            // The label reads right here for a connected or scanned network. Otherwise it uses the
            // most specific non-empty place name: sublocality, then locality, then sub admin area,
            // then admin area, else unknown.
            if (mCurrentWifi.getConnectionState() == NetworkInfo.State.CONNECTED ||
                    mCurrentWifi.isScanned()) {
                mWifiLocationNameView.setText(R.string.lbl_right_here);
            } else {
                if (mCurrentWifi.getSubLocalityName() != null && !mCurrentWifi.getSubLocalityName().isEmpty()) {
                    mWifiLocationNameView.setText(mCurrentWifi.getSubLocalityName());
                } else if (mCurrentWifi.getLocalityName() != null && !mCurrentWifi.getLocalityName().isEmpty()) {
                    mWifiLocationNameView.setText(mCurrentWifi.getLocalityName());
                } else if (mCurrentWifi.getSubAdminArea() != null && !mCurrentWifi.getSubAdminArea().isEmpty()) {
                    mWifiLocationNameView.setText(mCurrentWifi.getSubAdminArea());
                } else if (mCurrentWifi.getAdminArea() != null && !mCurrentWifi.getAdminArea().isEmpty()) {
                    mWifiLocationNameView.setText(mCurrentWifi.getAdminArea());
                } else {
                    mWifiLocationNameView.setText(R.string.lbl_unknown);
                }
            }

            // Only unscanned networks get a distance, in miles, added after " | ". Example: a
            // sublocality label becomes that name followed by " | " and the formatted distance.
            mWifiLocationNameView.setText(mWifiLocationNameView.getText() + (mCurrentWifi.isScanned() ? ""
                    : " | " + LocationUtils.getFormattedDistance(mCurrentWifi.getDistance(), DistanceUnit.Miles,
                    getApplicationContext())));

            // Open networks show the none text and an unlocked icon. Secured networks show a
            // locked icon with the password when it is known, otherwise the protected text.
            if (NetworkCapabilityEnum.valueOf(mCurrentWifi.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE) {
                mWifiStatus.setText(R.string.security_type_none);
                authIcon.setImageResource(R.drawable.ic_unlocked);
            } else {
                authIcon.setImageResource(R.drawable.ic_locked);
                if (mCurrentWifi.getPassword() != null && !mCurrentWifi.getPassword().isEmpty()) {
                    String lbl = getString(R.string.lbl_password);
                    SpannableString span = new SpannableString(lbl + ": " + mCurrentWifi.getPassword());
                    // Only the label characters are bold. For example, a label 8 characters long
                    // bolds indices 0 to 7, leaving ": " and the password plain.
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, lbl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mWifiStatus.setText(span);
                } else {
                    mWifiStatus.setText(R.string.lbl_protected);
                }
            }
        }
    }

    /**
     * The menu is inflated only for a connected network; returning false shows no menu at all.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isConnected = false;
        if (mCurrentWifi != null && mCurrentWifi.getConnectionState() == NetworkInfo.State.CONNECTED) {
            getMenuInflater().inflate(R.menu.menu_wifi_detail, menu);
            isConnected = true;
        }

        return isConnected;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // Removes any earlier dialog under the same tag, so at most one share dialog is
            // attached.
            if (getSupportFragmentManager().findFragmentByTag("dialog") != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("dialog")).commit();
            }
            ShareDialogFragment fragment = new ShareDialogFragment();
            fragment.setWifiModel(mCurrentWifi);
            fragment.show(getSupportFragmentManager(), "dialog");
            AnalyticsHelper.getInstance()
                    .trackEvent("wifi_detail_screen",
                            "share",
                            "clicked");
        }

        // Always falls through to super, so up navigation and other items are handled there.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(List<WifiModel> models) {
        // Expects at least one model. Only the status text is refreshed; the buttons, map and
        // labels keep their earlier values.
        mCurrentWifi = models.get(0);

        if (mCurrentWifi.getPassword() != null && !mCurrentWifi.getPassword().isEmpty()) {
            String lbl = getString(R.string.lbl_password);
            SpannableString span = new SpannableString(lbl + ": " + mCurrentWifi.getPassword());
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, lbl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mWifiStatus.setText(span);
        } else {
            mWifiStatus.setText(R.string.lbl_protected);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess(Object obj) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is set up only once a non-null map is delivered.
        if (googleMap != null) {
            mMapFragment.initilizeMap();
        }
    }
}

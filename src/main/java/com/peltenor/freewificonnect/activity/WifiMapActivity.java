/*
 * Shows open Wi-Fi networks on a map and opens a list of the networks behind a tapped marker or
 * cluster. On resume it requests the device location and registers with the shared WifiScanner,
 * and on pause it undoes both. The map is filled from the open_wifi group of
 * WiFiUtils.getTypeBasedList on the first location fix. It is filled again after each scan result,
 * connection change or Wi-Fi state change.
 */
package com.peltenor.freewificonnect.activity;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.fragment.WifiListFragment;
import com.peltenor.freewificonnect.fragment.WifiMapFragment;
import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.freewificonnect.interfaces.OnInfoClickListener;
import com.peltenor.freewificonnect.interfaces.OnWifiScanResultsListener;
import com.peltenor.freewificonnect.model.WifiClusterItem;
import com.peltenor.shared.helper.LocationAccessHelper;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class WifiMapActivity extends BaseActivity implements OnMapReadyCallback, LocationListener, OnWifiScanResultsListener {

    private WifiMapFragment mMapFragment = null;
    private Location currentLocation = null;
    private WifiScanner mScanner = null;

    private CustomNativeAdvancedAdView adView = null;

    /**
     * Both callbacks add a WifiListFragment to the list container and put it on the back stack, so
     * Back removes the list. The container is brought to the front so it draws over the map.
     */
    private OnInfoClickListener mOnInfoClickListener = new OnInfoClickListener() {
        @Override
        public void onMarkerInfoClick(WifiClusterItem item) {
            // A single marker is wrapped in a one-element list so it uses the same list fragment
            // as a cluster.
            ArrayList<WifiClusterItem> list = new ArrayList<>();
            list.add(item);
            WifiListFragment fragment = new WifiListFragment();
            fragment.setData(list);
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            findViewById(R.id._wifi_list_content).bringToFront();
            t.add(R.id._wifi_list_content, fragment);
            t.addToBackStack(null);
            t.commit();
        }

        @Override
        public void onClusterInfoClick(Collection<WifiClusterItem> items) {
            ArrayList<WifiClusterItem> list = new ArrayList<>(items);
            WifiListFragment fragment = new WifiListFragment();
            fragment.setData(list);
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            findViewById(R.id._wifi_list_content).bringToFront();
            t.add(R.id._wifi_list_content, fragment);
            t.addToBackStack(null);
            t.commit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMapFragment = (WifiMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        mMapFragment.getMapAsync(this);
        mMapFragment.setOnInfoClickListener(mOnInfoClickListener);
        // The scanner is a shared singleton; this activity registers as its listener only between
        // onResume and onPause.
        mScanner = WifiScanner.getInstance();

        adView = (CustomNativeAdvancedAdView) findViewById(R.id.ad_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        renderAdView(adView);

        // Location and scan registrations are made here and undone in onPause, so no updates reach
        // the activity while it is paused.
        LocationAccessHelper.getInstance().getLocationAsync(getApplicationContext(), this);
        mScanner.setOnWifiScanResultListener(this);
        mScanner.startScan(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScanner.removeWifiScanResultListener(this);
        LocationAccessHelper.getInstance().unregisterForLocationUpdates(this);
    }

    /**
     * Each call fetches the grouped lists again and recenters the map. Only the open_wifi group is
     * shown, and a missing key passes null to setData.
     */
    private void fillWifiList() {
        HashMap<String, List<WifiModel>> result = WiFiUtils.getTypeBasedList();
        mMapFragment.animateToCurrentLocation();
        mMapFragment.setData(result.get("open_wifi"));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first non-null fix while currentLocation is null stores the location and fills
        // the map; later fixes are ignored.
        if (currentLocation == null && location != null) {
            currentLocation = location;
            LocationUtils.setCurrentLocation(location);
            fillWifiList();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Clearing both values lets the next fix count as a first fix again.
        LocationUtils.setCurrentLocation(null);
        currentLocation = null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (map != null) {
            mMapFragment.initilizeMap();
        }
    }

    @Override
    public void onConnectionStateChanged(boolean newState) {
        fillWifiList();
    }

    @Override
    public void onWifiStateChange(boolean newState) {
        fillWifiList();
    }

    @Override
    public void onWifiScanResults(Collection<WifiModel> freeInRangeWifi,
                                  Collection<WifiModel> securedInRangeWifi,
                                  Collection<WifiModel> freeDownloadedWifi,
                                  Collection<WifiModel> securedDownloadedWifi,
                                  Collection<WifiModel> sharedInRangeWifi, Collection<WifiModel> sharedDownloadedWifi) {
        // The delivered collections are not used; the map is rebuilt from WiFiUtils instead.
        fillWifiList();
    }
}

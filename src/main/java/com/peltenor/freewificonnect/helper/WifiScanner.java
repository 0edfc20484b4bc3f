/*
 * Keeps one shared scanner that turns Wi-Fi broadcasts into sorted network lists for registered
 * listeners. startScan registers a broadcast receiver once, asks the WifiManager to scan and calls
 * getAllWifi, which also runs again on every scan-result broadcast. getAllWifi builds a chain of
 * callable steps: in-range networks are split into free and secured, networks stored near the
 * saved location are split the same way, and secured stored networks with a password are marked
 * shared. When the chain completes, each listener receives all six collections, which the getters
 * also expose as read-only views.
 */
package com.peltenor.freewificonnect.helper;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.util.Log;

import bolts.Task;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.SeparateFreeAndSecuredWifiCallable;
import com.peltenor.freewificonnect.callables.InRangeWifiCallable;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.interfaces.OnWifiScanResultsListener;
import com.peltenor.freewificonnect.interfaces.WifiConfigurationChangeListener;
import com.peltenor.freewificonnect.receiver.WifiConfigurationChangeReceiver;
import com.peltenor.shared.task.CallableContinuation;
import com.peltenor.shared.task.CallableTask;
import com.peltenor.shared.task.OnCompleteListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class WifiScanner implements WifiConfigurationChangeListener {

    private static final String LOGGER_TAG = "WifiScanner";
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same
     * listeners, collections and task chain.
     */
    private static WifiScanner INSTANCE = new WifiScanner();
    // #region Members
    private Context mContext = null;
    private WifiManager mWifiManager = null;
    private CallableTask mWifiTasks = null;
    private Location mLocation = null;
    private List<OnWifiScanResultsListener> mListeners = new ArrayList<>();
    /**
     * Each of these six collections stays null until the step that fills it has run once and is
     * replaced, not cleared, on later runs; a step skipped in a run leaves the earlier run's value
     * in place.
     */
    private Collection<WifiModel> mFreeInRangeWifi = null;
    private Collection<WifiModel> mFreeDownloadedWifi = null;
    private Collection<WifiModel> mSharedDownloadedWifi = null;
    private Collection<WifiModel> mSharedInRangeWifi = null;
    private Collection<WifiModel> mSecuredInRangeWifi = null;
    private Collection<WifiModel> mSecuredDownloadedWifi = null;

    /**
     * Set only by receiver callbacks, so both flags read false until the first matching broadcast
     * arrives.
     */
    private boolean mWifiEnabled;
    private boolean mWifiConnected;
    // #endregion

    private WifiScanner() {

    }

    public static WifiScanner getInstance() {
        return INSTANCE;
    }

    public void startScan(Context context) {
        // Keeping the application context means the singleton holds no reference to the caller's
        // activity.
        mContext = context.getApplicationContext();
        // A null manager marks the receiver as unregistered: the first call, or the first after
        // stopScanning, gets the manager and registers the receiver for the listed actions.
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) context.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiConfigurationChangeReceiver.CONFIGURED_NETWORKS_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            mContext.registerReceiver(WifiConfigurationChangeReceiver.newInstance(this), filter);
        }
        // Scanning is asynchronous; fresh results arrive later through the scan-results broadcast
        // and onScanResult, while getAllWifi below works with whatever results the manager already
        // holds.
        mWifiManager.startScan();
        getAllWifi();
    }

    /**
     * Does nothing while the receiver is not registered; the next startScan registers it again.
     */
    public void stopScanning() {
        if (mContext != null && mWifiManager != null) {
            mContext.unregisterReceiver(WifiConfigurationChangeReceiver.getInstance());
            mWifiManager = null;
        }
    }

    /**
     * Listeners are kept in a list, so adding the same one twice makes it notified twice, and
     * removing it drops only one occurrence.
     */
    public void setOnWifiScanResultListener(OnWifiScanResultsListener listener) {
        mListeners.add(listener);
    }

    public void removeWifiScanResultListener(OnWifiScanResultsListener listener) {
        mListeners.remove(listener);
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * The enable and disable callbacks only update the flag and notify listeners; neither starts a
     * scan.
     */
    @Override
    public void onWifiDisabled() {
        mWifiEnabled = false;
        for (OnWifiScanResultsListener listener : mListeners) {
            listener.onWifiStateChange(false);
        }
    }

    @Override
    public void onWifiEnabled() {
        mWifiEnabled = true;
        for (OnWifiScanResultsListener listener : mListeners) {
            listener.onWifiStateChange(true);
        }
    }

    /**
     * A scan-results broadcast reruns the whole pipeline unless an earlier run is still in
     * progress.
     */
    @Override
    public void onScanResult() {
        getAllWifi();
    }

    @Override
    public void onDisconnected() {
        mWifiConnected = false;
        for (OnWifiScanResultsListener listener : mListeners) {
            listener.onConnectionStateChanged(false);
        }
    }

    /**
     * The bssid is not used; listeners only learn that a connection exists.
     */
    @Override
    public void onConnected(String bssid) {
        mWifiConnected = true;
        for (OnWifiScanResultsListener listener : mListeners) {
            listener.onConnectionStateChanged(true);
        }
    }

    /**
     * These three callbacks are empty, so configuration, link and supplicant changes trigger no
     * refresh.
     */
    @Override
    public void onConfiguredNetworkChange() {

    }

    @Override
    public void onLinkConfigurationChanged() {

    }

    @Override
    public void onSupplicantStateChange(NetworkInfo.DetailedState state) {

    }

    private void getAllWifi() {
        // At most one chain runs at a time: a call made while one is running is dropped, not
        // queued, so results from a scan that finishes mid-run wait for the next trigger.
        if (mWifiTasks == null || !mWifiTasks.isRunning()) {
            mWifiTasks = new CallableTask();

            Log.i(LOGGER_TAG, "onScanResult ");

            // With Wi-Fi off the in-range steps are not added, so the in-range collections keep
            // their previous values while the location and shared steps still run.
            if (mWifiManager.isWifiEnabled()) {
                try {
                    // Scan results and configured networks are read here, while the chain is
                    // assembled, not when it executes.
                    mWifiTasks.followWith(new InRangeWifiCallable(
                            mWifiManager.getScanResults(),
                            mWifiManager.getConfiguredNetworks()));

                    mWifiTasks.followWith(new CallableContinuation() {
                        @Override
                        public Callable getCallable(Object arg) {
                            // Each continuation takes arg as the result of the step before it;
                            // this one expects the collection of in-range models.
                            Collection<WifiModel> wifis = (Collection<WifiModel>) arg;
                            return new SeparateFreeAndSecuredWifiCallable(wifis);
                        }
                    });
                    mWifiTasks.followWith(new CallableContinuation() {
                        @Override
                        public Callable getCallable(Object arg) {
                            Pair<Collection<WifiModel>, Collection<WifiModel>> separateWifis = (Pair<Collection<WifiModel>, Collection<WifiModel>>) arg;
                            Collection<WifiModel> freeWifis = separateWifis.first;
                            Collection<WifiModel> securedWifis = separateWifis.second;

                            // Checking if user is already connected
                            WifiModel connectedWifi = WiFiUtils.getConnectedWifi(mContext);
                            // The connected network is removed from whichever list holds it, so
                            // listeners get it in neither; only the first equal element of each
                            // list is removed.
                            if (connectedWifi != null) {
                                Iterator<WifiModel> it = freeWifis.iterator();
                                while (it.hasNext()) {
                                    WifiModel wifiModel = it.next();
                                    if (connectedWifi.equals(wifiModel)) {
                                        it.remove();
                                        // Swapping in the list element lets the log below show the
                                        // SSID from the scanned model.
                                        connectedWifi = wifiModel;
                                        break;
                                    }
                                }

                                it = securedWifis.iterator();
                                while (it.hasNext()) {
                                    WifiModel wifiModel = it.next();
                                    if (connectedWifi.equals(wifiModel)) {
                                        it.remove();
                                        connectedWifi = wifiModel;
                                        break;
                                    }
                                }
                            } else {
                                // Auto-connect runs only when nothing is connected. It picks the
                                // first free network in iteration order. No stored record, or one
                                // never blocked (null), counts as not blocked.
                                if (BaseApplication.shouldAutoConnect() &&
                                    freeWifis.size() > 0) {
                                    WifiModel wifiToConnect = freeWifis.iterator().next();
                                    WifiModel detailedWifi = WifiModel.load(wifiToConnect.getMacAddress());
                                    if (detailedWifi == null || !Boolean.TRUE.equals(detailedWifi.getIsBlocked())) {
                                        WiFiUtils.connectToNetwork(mWifiManager, wifiToConnect);
                                    }
                                }
                            }

                            Log.i(LOGGER_TAG, "Free wifi found " + freeWifis.size());
                            Log.i(LOGGER_TAG, "Secured wifi found " + securedWifis.size());
                            Log.i(LOGGER_TAG, "Connected wifi found " +
                                    (connectedWifi != null ? connectedWifi.getSSID() : "Null"));

                            // Assigned after the removal, so the stored collections already
                            // exclude the connected network.
                            mFreeInRangeWifi = freeWifis;
                            mSecuredInRangeWifi = securedWifis;
                            return null;
                        }
                    });
                } catch (Exception e) {
                    Log.i(LOGGER_TAG, e.getMessage(), e);
                } catch (Error e) {
                    Log.i(LOGGER_TAG, e.getMessage(), e);
                }
            }

            // Without a saved location no stored networks are loaded, and the downloaded
            // collections keep whatever an earlier run set.
            if (mLocation != null) {
                mWifiTasks.followWith(new CallableContinuation() {
                    @Override
                    public Callable getCallable(Object arg) {
                        // The incoming arg is ignored; stored networks for the saved coordinates
                        // are split by the same callable used for in-range networks.
                        List<WifiModel> wifis = WifiModel.
                            loadAllWifiWithDistance(
                                mLocation.getLatitude(),
                                mLocation.getLongitude());

                        return new SeparateFreeAndSecuredWifiCallable(wifis);
                    }
                });

                mWifiTasks.followWith(new CallableContinuation() {
                    @Override
                    public Callable getCallable(Object arg) {
                        Pair<Collection<WifiModel>, Collection<WifiModel>> separateWifis = (Pair<Collection<WifiModel>, Collection<WifiModel>>) arg;
                        Collection<WifiModel> freeWifis = separateWifis.first;
                        Collection<WifiModel> securedWifis = separateWifis.second;
                        Log.i(LOGGER_TAG, "Free wifi downloaded " + freeWifis.size());
                        Log.i(LOGGER_TAG, "Secured wifi downloaded " + securedWifis.size());

                        mFreeDownloadedWifi = freeWifis;
                        mSecuredDownloadedWifi = securedWifis;
                        return null;
                    }
                });
            }
            mWifiTasks.followWith(new CallableContinuation() {
                @Override
                public Callable getCallable(Object arg) {
                    // Fresh sets on every run, so both shared collections are non-null once this
                    // step has run.
                    mSharedDownloadedWifi = new HashSet<>();
                    mSharedInRangeWifi = new HashSet<>();
                    // Example: stored secured networks A and C with a password and B with an empty
                    // one, where only C is in range, give shared downloaded {A} and shared in
                    // range {C}; B is in neither.
                    if (mSecuredDownloadedWifi != null) {
                        // Looping for all secured wifi downloaded
                        for (WifiModel downloadedWifiModel : mSecuredDownloadedWifi) {
                            // Check for Wifi password
                            if (!Utils.isNullOrEmpty(downloadedWifiModel.getPassword())) {
                                // If there is a password, then this wifi is shared wifi
                                mSharedDownloadedWifi.add(downloadedWifiModel);
                            }
                        }
                    }

                    if (mSecuredInRangeWifi != null) {
                        // Looping for all secured wifi in range
                        for (WifiModel inRangeWifiModel : mSecuredInRangeWifi) {
                            // Matching relies on WifiModel equals and hashCode because the
                            // downloaded set is a HashSet; a match moves the network out of it, so
                            // each shared network ends up in exactly one of the two sets.
                            if (mSharedDownloadedWifi.remove(inRangeWifiModel)) {
                                mSharedInRangeWifi.add(inRangeWifiModel);
                            }
                        }
                    }

                    return null;
                }
            });

            // Listeners read the fields at completion, so a collection passed here is null if its
            // step has never run.
            mWifiTasks.addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    for (OnWifiScanResultsListener listener : mListeners) {
                        listener.onWifiScanResults(
                                mFreeInRangeWifi,
                                mSecuredInRangeWifi,
                                mFreeDownloadedWifi,
                                mSecuredDownloadedWifi,
                                mSharedInRangeWifi,
                                mSharedDownloadedWifi);
                    }
                }
            });
            // The chain starts only after all steps and the completion listener are attached.
            mWifiTasks.execute();
        }
    }

    public Collection<WifiModel> getFreeInRangeWifi() {
        if (mFreeInRangeWifi == null) {
            return null;
        }
        // Each getter returns null until its collection is first set, otherwise a read-only view
        // of the collection held at the time of the call.
        return Collections.unmodifiableCollection(mFreeInRangeWifi);
    }

    public Collection<WifiModel> getFreeDownloadedWifi() {
        if (mFreeDownloadedWifi == null) {
            return null;
        }
        return Collections.unmodifiableCollection(mFreeDownloadedWifi);
    }

    public Collection<WifiModel> getSecuredInRangeWifi() {
        if (mSecuredInRangeWifi == null) {
            return null;
        }
        return Collections.unmodifiableCollection(mSecuredInRangeWifi);
    }

    public Collection<WifiModel> getSecuredDownloadedWifi() {
        if (mSecuredDownloadedWifi == null) {
            return null;
        }
        return Collections.unmodifiableCollection(mSecuredDownloadedWifi);
    }

    public Collection<WifiModel> getSharedInRangeWifi() {
        if (mSharedInRangeWifi == null) {
            return null;
        }
        return Collections.unmodifiableCollection(mSharedInRangeWifi);
    }

    public Collection<WifiModel> getSharedDownloadedWifi() {
        if (mSharedDownloadedWifi == null) {
            return null;
        }
        return Collections.unmodifiableCollection(mSharedDownloadedWifi);
    }

    /**
     * Reflects the last state broadcast received, not a live query of the manager.
     */
    public boolean isWifiEnabled() {
        return mWifiEnabled;
    }

    public boolean isWifiConnected() {
        return mWifiConnected;
    }
}

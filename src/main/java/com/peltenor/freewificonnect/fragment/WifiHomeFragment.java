/*
 * Shows the home screen: a list of at most ten nearby open and shared Wi‑Fi networks, plus a state
 * that the host activity keeps in a HomeStateManager. On creation the fragment subscribes to
 * location updates when fine-location permission is granted. The first location fix is pushed into
 * the shared WifiScanner and LocationUtils, starts a place-image lookup and, when needed, a server
 * download of Wi‑Fi details for that spot. Scan results, connection changes and provider changes
 * all lead to fillWifiList, which rebuilds the list the adapter renders. The host activity is
 * expected to implement HomeStateManager, because onStateChange and getCurrentState are called on
 * it directly.
 */
package com.peltenor.freewificonnect.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.adapter.HomeWifiAdapter;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.GetPlaceFromLocationTask;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.communication.FreeWifiManager;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.enums.HomeState;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.freewificonnect.interfaces.AppHelperService;
import com.peltenor.freewificonnect.interfaces.HomeStateManager;
import com.peltenor.freewificonnect.interfaces.OnWifiScanResultsListener;
import com.peltenor.freewificonnect.model.location.Place;
import com.peltenor.permissions.activity.PermissionActivity;
import com.peltenor.shared.helper.LocationAccessHelper;
import com.peltenor.shared.task.CallableTask;
import com.peltenor.shared.task.OnCompleteListener;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;
import com.peltenor.view.ButteryProgressBar;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WifiHomeFragment extends Fragment implements LocationListener, OnWifiScanResultsListener, AppHelperService {

  private static final String LOGGER_TAG = WifiHomeFragment.class.getSimpleName();

  /**
   * Request code passed to startResolutionForResult and matched in onActivityResult, so location
   * subscription resumes once the user accepts the system settings dialog.
   */
  private static final int REQUEST_CHECK_SETTINGS = 30;

  private ButteryProgressBar mProgressBar = null;
  private CustomNativeAdvancedAdView mAdview = null;
  /**
   * The same list instance is handed to homeWifiAdapter, so fillWifiList clears and refills it in
   * place rather than replacing it, and the adapter sees the change after notifyDataSetChanged.
   */
  private List<WifiModel> wifiModels = new LinkedList<WifiModel>();
  private WifiScanner mScanner = null;
  /**
   * Holds the location saved when the provider was disabled; onProviderEnabled restores it into
   * mCurrentLocation.
   */
  private Location mLastFetchedLocation = null;
  /**
   * Stays null until the first fix; onLocationChanged does its full work only while this is null,
   * so later fixes are ignored until onProviderDisabled resets it.
   */
  private Location mCurrentLocation = null;
  private SwipeRefreshLayout swipeRefreshLayout;
  private HomeWifiAdapter homeWifiAdapter;
  /**
   * Created on the thread that builds the fragment; it carries the delayed connection recheck, and
   * onPause drops all of its pending callbacks.
   */
  private Handler uiHandler = new Handler();
  private HomeStateManager homeStateManager = null;
  /**
   * Guard that lets only one download run at a time; downloadWifi sets it, and the completion
   * listener clears it whatever the outcome.
   */
  private boolean downloadUnderProgress = false;

  private View.OnClickListener turnOnLocationListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      turnOnLocation();
    }
  };

  /**
   * Checks whether device settings satisfy a high-accuracy request with a 10 s interval and a 5 s
   * fastest interval. On success it subscribes at once; if resolution is required, it shows the
   * system dialog, whose answer comes back through onActivityResult with REQUEST_CHECK_SETTINGS.
   */
  private void turnOnLocation() {
    AnalyticsHelper.getInstance().trackEvent("home_screen", "location", "turn_on");
    LocationRequest locationRequest = new LocationRequest();
    locationRequest.setInterval(10000);
    locationRequest.setFastestInterval(5000);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    LocationSettingsRequest.Builder builder =
        new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true);

    Context appContext = FacebookSdk.getApplicationContext();

    Task<LocationSettingsResponse> task =
        LocationServices.getSettingsClient(appContext).checkLocationSettings(builder.build());

    // Both listeners are registered with the activity as scope, so Play Services drops them when
    // that activity stops.
    task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {

      @Override public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
        // All location settings are satisfied. The client can initialize
        // location requests here.
        Toast.makeText(getActivity(), R.string.location_waiting_text, Toast.LENGTH_SHORT).show();
        subscribeToLocationUpdates();
      }
    });

    task.addOnFailureListener(getActivity(), new OnFailureListener() {
      @Override public void onFailure(@NonNull Exception e) {
        int statusCode = ((ApiException) e).getStatusCode();
        // Only RESOLUTION_REQUIRED is acted on; with any other status code location stays off and
        // the user gets no message.
        if (statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
          // Location settings are not satisfied, but this can be fixed
          // by showing the user a dialog.
          try {
            // Show the dialog by calling startResolutionForResult(),
            // and check the result in onActivityResult().
            ResolvableApiException resolvable = (ResolvableApiException) e;
            resolvable.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
          } catch (IntentSender.SendIntentException sendEx) {
            // Ignore the error.
          }
        }
      }
    });
  }

  public WifiHomeFragment() {
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs once, on the first launch: it turns on the auto-connect preference and notifications,
    // then clears the first-time flag.
    if (BaseApplication.isFirstTimeUser()) {
      PreferenceManager.getDefaultSharedPreferences(getActivity())
          .edit()
          .putBoolean(getString(R.string.wifi_auto_connect), true)
          .apply();
      BaseApplication.setShowNotification(true);
      BaseApplication.resetFirstTimeUser();
    }
    // The adapter is built here, before any view exists, because onCreateView, onResume and the
    // other callbacks use it.
    homeWifiAdapter = new HomeWifiAdapter(getActivity(), wifiModels);
    homeWifiAdapter.setTurnOnBtnClickListener(turnOnLocationListener);
    // onAttach runs before onCreate, so homeStateManager is already set when this call reaches it.
    subscribeToLocationUpdates();
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Set only when the activity implements the interface; otherwise the field stays null.
    if (activity instanceof HomeStateManager)
      homeStateManager = (HomeStateManager) activity;
  }

  /**
   * Returns without changing state when there is no activity or no fine-location permission. With
   * location on, it moves to FETCHING_LOCATION and registers this fragment as a LocationListener;
   * with it off, it moves to LOCATION_NOT_AVAILABLE. In both cases the adapter is redrawn with the
   * new state.
   */
  @SuppressWarnings({ "ResourceType", "MissingPermission" })
  private void subscribeToLocationUpdates() {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    if (!PermissionActivity.Permission.isPermissionGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
      return;
    }

    if (LocationUtils.isLocationEnabled()) {
      homeStateManager.onStateChange(HomeState.FETCHING_LOCATION);
      LocationAccessHelper.getInstance()
          .getLocationAsync(FacebookSdk.getApplicationContext(), WifiHomeFragment.this);
    } else {
      homeStateManager.onStateChange(HomeState.LOCATION_NOT_AVAILABLE);
    }
    refreshState();
  }

  private void refreshState() {
    // The adapter takes its state from the manager each time, so the manager, not this fragment,
    // is the source of truth.
    homeWifiAdapter.setHomeState(homeStateManager.getCurrentState());
    homeWifiAdapter.notifyDataSetChanged();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Unregistering here and again in onDestroy stops location callbacks from reaching a fragment
    // with no views.
    LocationAccessHelper.getInstance().unregisterForLocationUpdates(this);
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_home, container, false);
    RecyclerView listView = (RecyclerView) view.findViewById(R.id.wifi_rv);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh_layout);
    listView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // Left visible until the first fillWifiList call hides it.
    mProgressBar = ButteryProgressBar.getInstance(getActivity());

    mProgressBar.setVisibility(View.VISIBLE);
    // Pull-to-refresh handling. With location off it stops the spinner and shows a hint. With no
    // network it stops the spinner and shows a no-internet message. Otherwise it downloads for the
    // scanner's current location.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        AnalyticsHelper.getInstance().trackEvent("home_screen", "pull_to_refresh", null);

        if (!LocationUtils.isLocationEnabled()) {
          Toast.makeText(getActivity(), R.string.location_guide_text, Toast.LENGTH_SHORT).show();
          swipeRefreshLayout.setRefreshing(false);
          return;
        }
        // The spinner is left running on purpose: when the first fix arrives, onLocationChanged
        // sees isRefreshing and downloads straight away.
        if (mScanner.getLocation() == null) {
          Toast.makeText(getActivity(), R.string.location_waiting_text, Toast.LENGTH_SHORT).show();
          return;
        }
        if (WiFiUtils.haveNetworkConnection(FacebookSdk.getApplicationContext())) {
          downloadWifi(mScanner.getLocation());
          Toast.makeText(getActivity(), R.string.syncing_nearby_available_wifi_text,
              Toast.LENGTH_SHORT).show();
        } else {
          swipeRefreshLayout.setRefreshing(false);
          Toast.makeText(getActivity(), R.string.no_internet_text, Toast.LENGTH_SHORT).show();
        }
      }
    });
    // Read before the list is filled so that fillWifiList can leave the connected network out of
    // the list.
    WifiModel connectedWifi = WiFiUtils.getConnectedWifi(FacebookSdk.getApplicationContext());
    mAdview = new CustomNativeAdvancedAdView(getActivity());
    homeWifiAdapter.setCustomNativeAdvancedAdView(mAdview);
    homeWifiAdapter.setCurrentlyConnected(connectedWifi);
    listView.addItemDecoration(new DividerItemDecoration(getActivity(),
        ((LinearLayoutManager) listView.getLayoutManager()).getOrientation()));
    listView.setAdapter(homeWifiAdapter);
    return view;
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Assigned before the permission check, so onResume and the refresh handler have a scanner
    // even when permission is missing.
    mScanner = WifiScanner.getInstance();
    if (!PermissionActivity.Permission.isPermissionGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
      return;
    }

    // Start Scanning
    mScanner.startScan(FacebookSdk.getApplicationContext());

    if (LocationUtils.isLocationEnabled()) {
      Toast.makeText(getActivity(), R.string.location_waiting_text, Toast.LENGTH_SHORT).show();
    }
    fillWifiList();

    // The hint animation is skipped while the host is in setup mode.
    if (!homeStateManager.isInSetupMode()) {
      runGuideAnimation();
    }
  }

  /**
   * Nudges the list down by radar_margin as a pull-to-refresh hint: after a 1500 ms delay it moves
   * down over 500 ms, holds that same offset for 1000 ms, then returns to 0 over 500 ms, 3.5 s in
   * all.
   */
  private void runGuideAnimation() {
    if (swipeRefreshLayout == null) {
      return;
    }
    float animationDistance = getResources().getDimensionPixelSize(R.dimen.radar_margin);
    ObjectAnimator down = ObjectAnimator.ofFloat(swipeRefreshLayout, View.TRANSLATION_Y, animationDistance);
    down.setStartDelay(1500);
    down.setRepeatCount(0);
    down.setDuration(500);

    ObjectAnimator fixed = ObjectAnimator.ofFloat(swipeRefreshLayout, View.TRANSLATION_Y, animationDistance);
    fixed.setRepeatCount(0);
    fixed.setDuration(1000);


    ObjectAnimator up = ObjectAnimator.ofFloat(swipeRefreshLayout, View.TRANSLATION_Y, 0);
    up.setRepeatCount(0);
    up.setDuration(500);

    AnimatorSet animatorSet = new AnimatorSet();
    // These two calls chain the three animators in order: down, then fixed, then up.
    animatorSet.play(down).before(fixed);
    animatorSet.play(fixed).before(up);

    animatorSet.start();
  }

  @Override public void onResume() {
    super.onResume();
    // Reads the connected network again on each resume, since it may have changed while the
    // fragment was paused.
    homeWifiAdapter.setCurrentlyConnected(WiFiUtils.getConnectedWifi(FacebookSdk.getApplicationContext()));
    homeWifiAdapter.notifyDataSetChanged();

    // Set Observer
    mScanner.setOnWifiScanResultListener(this);

    // Start Scanning
    mScanner.startScan(getContext());

    ((BaseActivity) getActivity()).renderAdView(mAdview);
  }

  @Override public void onPause() {
    super.onPause();
    mScanner.removeWifiScanResultListener(this);
    // Clears the pending 3 s connection recheck so that it cannot run while paused.
    uiHandler.removeCallbacksAndMessages(null);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    LocationAccessHelper.getInstance().unregisterForLocationUpdates(this);
  }

  /**
   * Takes the open and shared lists from WiFiUtils.getTypeBasedList, joins them with open networks
   * first, drops the connected network, keeps at most ten and copies them into wifiModels. For
   * example, 8 open and 5 shared with one connected gives 12, and the first 10 kept are all 8 open
   * plus 2 shared.
   */
  private void fillWifiList() {
    Log.i(LOGGER_TAG, "fillWifiList");

    mProgressBar.setVisibility(View.GONE);
    HashMap<String, List<WifiModel>> wifiListMap = WiFiUtils.getTypeBasedList();

    List<WifiModel> openWifiList = wifiListMap.get("open_wifi");
    List<WifiModel> sharedWifiList = wifiListMap.get("shared_wifi");

    List<WifiModel> filteredWifiList = new LinkedList<>();

    filteredWifiList.addAll(openWifiList);
    filteredWifiList.addAll(sharedWifiList);

    WifiModel connectedWifi = homeWifiAdapter.getCurrentlyConnected();
    if (connectedWifi != null) {
      // List.remove takes out only the first equal entry, so a duplicate of the connected network
      // would stay.
      filteredWifiList.remove(connectedWifi);
    }
    wifiModels.clear();

    // subList is a view of the local list; addAll below copies its elements, so wifiModels does
    // not keep the view.
    filteredWifiList = filteredWifiList.size() > 10
        ? filteredWifiList.subList(0, 10)
        : filteredWifiList;

    wifiModels.addAll(filteredWifiList);
    homeWifiAdapter.notifyDataSetChanged();
  }

  @Override public void onLocationChanged(Location location) {
    Log.i(LOGGER_TAG, "onLocationChanged");

    // Only the first non-null fix is handled: it feeds the scanner and LocationUtils, starts the
    // place lookup, refills the list and starts either a download or the one-time sync.
    if (mCurrentLocation == null && location != null) {
      mCurrentLocation = location;
      mScanner.setLocation(location);
      LocationUtils.setCurrentLocation(location);
      renderLocationImage(mCurrentLocation);
      fillWifiList();
      ((BaseActivity) getActivity()).renderAdView(mAdview);

      // A pull-to-refresh that was waiting for a location downloads now; otherwise only the first
      // automatic sync may download.
      if (swipeRefreshLayout.isRefreshing()) {
        downloadWifi(mCurrentLocation);
      } else {
        syncWifiFromServer(mCurrentLocation);
      }
      mScanner.startScan(FacebookSdk.getApplicationContext());
    }
    // Runs on every callback, including null and repeated fixes, so the state goes back to
    // FETCHING_DATA each time.
    homeStateManager.onStateChange(HomeState.FETCHING_DATA);
    refreshState();
  }

  private void syncWifiFromServer(Location location) {
    // The flag is cleared before the network check, so without a connection the automatic sync is
    // not tried again.
    if (BaseApplication.isSyncWifiFirstTime()) {
      BaseApplication.setSyncWifiFirstTime(false);

      if (WiFiUtils.haveNetworkConnection(FacebookSdk.getApplicationContext())) {
        swipeRefreshLayout.setRefreshing(true);
        downloadWifi(location);
        Toast.makeText(getActivity(), R.string.syncing_nearby_available_wifi_text,
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Ignores a null location and any call made while a download is running. On completion it
   * restarts the scan so downloaded entries join the results, sets DATA_FETCHED and stops the
   * spinner; onWifiScanResults then moves the state to DATA_AVAILABLE.
   */
  private void downloadWifi(Location location) {
    if (location == null || downloadUnderProgress) {
      return;
    }
    Log.i(LOGGER_TAG, "DownloadWifi");
    downloadUnderProgress = true;
    CallableTask callableTask = FreeWifiManager.downloadWifiDetails(location);
    callableTask.addOnCompleteListener(new OnCompleteListener<Object>() {
      @Override public void onComplete(@NonNull bolts.Task<Object> task) {
        mScanner.startScan(FacebookSdk.getApplicationContext());
        homeStateManager.onStateChange(HomeState.DATA_FETCHED);

        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }
        downloadUnderProgress = false;
      }
    });
    callableTask.execute(TaskExecutors.MAIN_THREAD);
  }

  /**
   * Resolves a Place on the thread pool and, on return, sets its image URL only when a place was
   * found and the fragment is still attached.
   */
  @SuppressLint("StaticFieldLeak") private void renderLocationImage(Location location) {
    if (location != null) {
      new GetPlaceFromLocationTask() {
        @Override protected void onPostExecute(Place place) {
          super.onPostExecute(place);
          if (place != null && getActivity() != null) {
            homeWifiAdapter.setCurrentPlaceImageUrl(place.getPlaceImgUrl());
            homeWifiAdapter.notifyDataSetChanged();
          }
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
    }
  }

  /**
   * Restores the saved location and redraws, but does not update the scanner or start a download.
   */
  @Override public void onProviderEnabled(String provider) {
    Log.i(LOGGER_TAG, "onProviderEnabled");
    mProgressBar.setVisibility(View.VISIBLE);

    if (mLastFetchedLocation != null) {
      mCurrentLocation = mLastFetchedLocation;
      fillWifiList();
      renderLocationImage(mCurrentLocation);
    }
  }

  @Override public void onProviderDisabled(String provider) {
    Log.i(LOGGER_TAG, "onProviderDisabled");
    // Saving and then clearing the location lets the next fix pass the null check in
    // onLocationChanged and be handled in full.
    mLastFetchedLocation = mCurrentLocation;
    mCurrentLocation = null;
    mProgressBar.setVisibility(View.GONE);
    fillWifiList();
  }

  @Override public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {

      // Only a settings-resolution result with RESULT_OK restarts the subscription; a cancelled
      // dialog leaves location off.
      case REQUEST_CHECK_SETTINGS:
        if (resultCode == Activity.RESULT_OK) {
          Toast.makeText(getActivity(), R.string.location_waiting_text, Toast.LENGTH_SHORT).show();
          subscribeToLocationUpdates();
        }
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Update the UI when Connection to Network is changed
   *
   * @param connected true when connect to any network
   */
  @Override public void onConnectionStateChanged(boolean connected) {
    if (connected) {
      WifiModel connectedWifi = WiFiUtils.getConnectedWifi(getActivity());
      if (connectedWifi != null) {
        homeWifiAdapter.setCurrentlyConnected(connectedWifi);
      } else {
        // The connection is reported before network details can be read, so the connected network
        // is read again once after 3 s, if the fragment is still attached.
        uiHandler.postDelayed(new Runnable() {
          @Override public void run() {
            if (homeWifiAdapter != null && getActivity() != null) {
              homeWifiAdapter.setCurrentlyConnected(WiFiUtils.getConnectedWifi(getActivity()));
              homeWifiAdapter.notifyDataSetChanged();
            }
          }
        }, 3000);
      }

      Log.d(WifiHomeFragment.class.getSimpleName(),
          "Connected:" + (connectedWifi != null ? connectedWifi.getSSID() : ""));
    } else {
      // Clearing the connected network lets fillWifiList show it again.
      homeWifiAdapter.setCurrentlyConnected(null);
    }
    fillWifiList();
  }

  @Override public void onWifiStateChange(boolean enabled) {
    // Rebuilds the options menu so that its items reflect the new Wi‑Fi state.
    getActivity().invalidateOptionsMenu();
    fillWifiList();
  }

  /**
   * The collections passed in are not used; the list is rebuilt from WiFiUtils. The first scan
   * after a download moves DATA_FETCHED to DATA_AVAILABLE.
   */
  @Override public void onWifiScanResults(Collection<WifiModel> freeInRangeWifi,
      Collection<WifiModel> securedInRangeWifi, Collection<WifiModel> freeDownloadedWifi,
      Collection<WifiModel> securedDownloadedWifi, Collection<WifiModel> sharedInRangeWifi,
      Collection<WifiModel> sharedDownloadedWifi) {
    fillWifiList();
    if (homeStateManager.getCurrentState() == HomeState.DATA_FETCHED) {
      homeStateManager.onStateChange(HomeState.DATA_AVAILABLE);
      refreshState();
    }
  }

  @Override public void requestForLocationAccess() {
    // Lets the host ask for location access, but only while the fragment is attached.
    if (getActivity() != null) {
      turnOnLocation();
    }
  }

  @Override public void fetchLocation() {
    subscribeToLocationUpdates();
  }

  @Override public void fetchDataForLocation() {
    // Downloads only once the scanner has a location; otherwise the call does nothing.
    if (mScanner.getLocation() != null) {
      downloadWifi(mScanner.getLocation());
    }
  }
}

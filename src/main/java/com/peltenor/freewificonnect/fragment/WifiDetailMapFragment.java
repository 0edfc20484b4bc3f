/*
 * Shows one Wi-Fi network on a Google map and reacts to camera moves. initilizeMap requests the
 * map asynchronously; once it is ready, my-location is enabled, any model already given is drawn,
 * and the camera listener is registered. setData can arrive before or after the map is ready: it
 * draws at once if the map exists, and otherwise onMapReady draws it. Each camera change shows the
 * shared progress bar and runs GetWifiInBoundsAsyncTask on the visible bounds, hiding the bar when
 * that task finishes.
 */
package com.peltenor.freewificonnect.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.asynctask.GetWifiInBoundsAsyncTask;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.view.ButteryProgressBar;

import java.util.List;

/**
 * Fragment to show the WifiDetails on the Google Map View.
 */
public class WifiDetailMapFragment extends MapFragment {
    private GoogleMap mGoogleMap;
    private WifiModel mCurrentWifiModel;
    /**
     * The call back listener on the map view when camera position is
     * changed.
     */
    private GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The bar is captured as final so the task's onPostExecute hides the same instance it
            // showed.
            final ButteryProgressBar butteryProgressBar = ButteryProgressBar.getInstance(getActivity());
            butteryProgressBar.setVisibility(View.VISIBLE);
            Log.e("onCameraChange", " Camera Changed to position " + cameraPosition);
            // The bounds are read when the change is reported and passed to the task as its only
            // argument.
            LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
            GetWifiInBoundsAsyncTask getWifiInBoundsAsyncTask = new GetWifiInBoundsAsyncTask() {
                @Override
                protected void onPostExecute(List<WifiModel> wifiModels) {
                    super.onPostExecute(wifiModels);
                    butteryProgressBar.setVisibility(View.GONE);
                }
            };
            // The thread-pool executor lets tasks from rapid camera moves run in parallel instead
            // of queuing one after another.
            getWifiInBoundsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bounds);
        }
    };

    public WifiDetailMapFragment() {
        // Required empty public constructor
        mGoogleMap = null;
        mCurrentWifiModel = null;
    }

    public void initilizeMap() {
        // Request the map only if it has not been obtained yet.
        if (mGoogleMap == null) {
            // Skipped once a map is held, so repeated calls do not register the callbacks twice.
            this.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    if (mGoogleMap == null) {
                        Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Enabling the my-location layer requires location permission to have been
                        // granted already.
                        mGoogleMap.setMyLocationEnabled(true);
                        updateWithData();
                        mGoogleMap.setOnCameraChangeListener(mOnCameraChangeListener);
                    }
                }
            });
        }
    }

    /**
     * This will move the map to the Wifi Location
     */
    public void moveToWifiLocation() {
        if ((mCurrentWifiModel != null) && (mGoogleMap != null)) {
            CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
            // Zoom 14 is the fixed level used each time the camera moves to the network.
            cameraPositionBuilder.zoom(14);
            LatLng latLng = new LatLng(mCurrentWifiModel.getLatitude(), mCurrentWifiModel.getLongitude());
            cameraPositionBuilder.target(latLng);
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
        }
    }

    public void setData(WifiModel wifiModel) {
        mCurrentWifiModel = wifiModel;
        // Before the map is ready, only the model is stored; onMapReady draws it later.
        if (mGoogleMap != null) {
            updateWithData();
        }
    }

    /**
     * Moves the camera to the current model and adds a marker at its coordinates; each call adds
     * another marker without removing earlier ones.
     */
    private void updateWithData() {
        if (mCurrentWifiModel != null) {
            moveToWifiLocation();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_wifi_map_pointer_new));
            markerOptions.position(new LatLng(mCurrentWifiModel.getLatitude(), mCurrentWifiModel.getLongitude()));
            mGoogleMap.addMarker(markerOptions);
        }
    }
}

/*
 * Shows discovered Wi-Fi hotspots on a Google map, grouping nearby ones into clusters and passing
 * taps on their info windows to an OnInfoClickListener. initilizeMap gets the map asynchronously
 * and asks for location permission when needed. It then builds a ClusterManager and routes the
 * map's camera, marker-click, info-window-click and info-window-adapter callbacks through it.
 * setData merges new models into mWifiModels and gives only the new ones to setDiscoveredWifi once
 * the map exists; if the map is not ready yet, mRendered makes map setup render the held list
 * later. Click callbacks record the tapped cluster or item so the two info window adapters can
 * fill in their text.
 */
package com.peltenor.freewificonnect.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.interfaces.OnInfoClickListener;
import com.peltenor.freewificonnect.model.WifiClusterItem;
import com.peltenor.freewificonnect.view.CustomClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class WifiMapFragment extends SupportMapFragment implements ClusterManager.OnClusterClickListener<WifiClusterItem>, ClusterManager.OnClusterInfoWindowClickListener<WifiClusterItem>, ClusterManager.OnClusterItemClickListener<WifiClusterItem>, ClusterManager.OnClusterItemInfoWindowClickListener<WifiClusterItem> {
    private GoogleMap mGoogleMap = null;
    private ClusterManager<WifiClusterItem> mClusterManager = null;
    /**
     * Set by the cluster click callbacks and read by ClusterInfoAdapter; onClusterClick returns
     * false so the default handling still opens the info window after this field has been set.
     */
    private Cluster<WifiClusterItem> mClickedCluster = null;
    /**
     * Same role for single markers, read by MarkerInfoAdapter and set by onClusterItemClick before
     * its info window is drawn.
     */
    private WifiClusterItem mClickedMarker = null;

    /**
     * Every model received through setData so far; used to drop repeats from later calls and to
     * render once the map becomes ready.
     */
    private List<WifiModel> mWifiModels = null;

    /**
     * Becomes true once setData has received a non-empty list, even if the map was not ready then;
     * initilizeMap checks it to render what is held.
     */
    private boolean mRendered = false;
    private OnInfoClickListener mOnInfoClickListener = null;

    private GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        private CameraPosition mLastPosition = null;
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            Log.i("onCameraChange"," Camera Changed to position "+cameraPosition);
            // Skips a position equal to the last one, so the cluster manager only reclusters when
            // the camera has actually moved.
            if (mLastPosition==null || !mLastPosition.equals(cameraPosition)) {
                mLastPosition = cameraPosition;
                mClusterManager.onCameraChange(cameraPosition);
            }
        }
    };

    /**
     * Info window content for cluster markers; one TextView is inflated once and reused, its text
     * rebuilt from mClickedCluster on each call, so a cluster of 5 reads "5 Wifi hostspots
     * present, click to see more."
     */
    private class ClusterInfoAdapter implements GoogleMap.InfoWindowAdapter {
        private TextView mContentView = null;
        public ClusterInfoAdapter(Context context) {
            mContentView = (TextView) LayoutInflater.from(context).inflate(R.layout.map_info_view, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and makes the map ask getInfoContents
            // for the inner view.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            if (mContentView!=null && mClickedCluster!=null) {
                String txt = mClickedCluster.getSize()+" Wifi hostspots present, click to see more.";
                mContentView.setText(txt);
            }
            return mContentView;
        }
    }

    /**
     * Same for single markers: shows the item's cluster name, which setDiscoveredWifi sets to the
     * SSID, with the item's drawable on the left.
     */
    private class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
        private TextView mContentView = null;
        public MarkerInfoAdapter(Context context) {
            mContentView = (TextView) LayoutInflater.from(context).inflate(R.layout.map_info_view, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            if (mClickedMarker!=null && mContentView!=null) {
                String txt = mClickedMarker.getClusterName()+", click to see more.";
                mContentView.setText(txt);

                mContentView.setCompoundDrawablesWithIntrinsicBounds(mClickedMarker.getDrawableResId(), 0, 0, 0);
            }
            return mContentView;
        }
    }

    /**
     * Does nothing while a map is held; onRequestPermissionsResult clears mGoogleMap so that a
     * second call runs the whole setup again.
     */
    public void initilizeMap() {
        if(mGoogleMap==null) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    if(mGoogleMap==null) {
                        Toast.makeText(getActivity(),"Sorry! unable to create maps",Toast.LENGTH_SHORT).show();
                    } else {
                        // The request is made only on Android 6.0 or later and only when both fine
                        // and coarse location are denied; the rest of setup then waits for
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                            requestPermissions(permissions, LOCATION_PERMISSION_REQUEST);
                        } else {
                            mGoogleMap.setMyLocationEnabled(true);
                            animateToCurrentLocation();

                            // First setup creates the manager, registers this fragment for all
                            // four click callbacks and attaches the two adapters to the cluster
                            // and marker collections; a later setup keeps the manager but empties
                            // both it and mWifiModels.
                            if (mClusterManager==null) {
                                mClusterManager = new ClusterManager<>(getActivity(), mGoogleMap);
                                mClusterManager.setOnClusterClickListener(WifiMapFragment.this);
                                mClusterManager.setOnClusterInfoWindowClickListener(WifiMapFragment.this);
                                mClusterManager.setOnClusterItemClickListener(WifiMapFragment.this);
                                mClusterManager.setOnClusterItemInfoWindowClickListener(WifiMapFragment.this);
                                mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new ClusterInfoAdapter(getActivity()));
                                mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MarkerInfoAdapter(getActivity()));

                                if (mWifiModels==null) mWifiModels = new ArrayList<>();
                            } else {
                                mWifiModels.clear();
                                mClusterManager.clearItems();
                            }

                            // The map's own listeners point at the cluster manager and its marker
                            // manager, so clicks and info windows reach the per-collection
                            // adapters and the callbacks below.
                            mGoogleMap.setOnCameraChangeListener(mOnCameraChangeListener);
                            mGoogleMap.setOnMarkerClickListener(mClusterManager);
                            mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
                            mGoogleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

                            // Renders whatever mWifiModels holds at this point, which after the
                            // else branch above is an empty list.
                            if (mRendered) {
                                setDiscoveredWifi(mWifiModels);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==LOCATION_PERMISSION_REQUEST) {
            // grantResults[0] is the result for fine location, the first permission requested; a
            // denial or an empty result finishes the hosting activity.
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                // The map was already received before asking; reset it so setup runs again
                mGoogleMap = null;
                initilizeMap();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Centres on LocationUtils' current location at zoom 14; nothing happens when there is no
     * location or no map yet.
     */
    public void animateToCurrentLocation() {
        Location location = LocationUtils.getCurrentLocation();
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(14f);
        if (location!=null && mGoogleMap!=null) {
            builder.target(new LatLng(location.getLatitude(),location.getLongitude()));
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
    }

    private void setDiscoveredWifi(List<WifiModel> wifiModels) {
        // A new renderer is installed on each call; it draws a group as a cluster only when it
        // holds two or more items, so a lone hotspot stays a plain marker.
        CustomClusterRenderer clusterRenderer = new CustomClusterRenderer<WifiClusterItem>(getActivity(),mGoogleMap,mClusterManager) {
            @Override
            protected boolean shouldRenderAsCluster(Cluster cluster) {
                if (cluster.getSize()>1)
                    return true;
                return false;
            }
        };

        mClusterManager.setRenderer(clusterRenderer);

        for(WifiModel wifiModel : wifiModels) {
            // Models lacking a latitude or longitude are skipped rather than placed on the map.
            if (wifiModel.getLatitude()!=null && wifiModel.getLongitude()!=null) {
                WifiClusterItem wifiClusterItem = new WifiClusterItem(wifiModel.getLatitude(), wifiModel.getLongitude());
                wifiClusterItem.setClusterName(wifiModel.getSSID());
                wifiClusterItem.setWifiModel(wifiModel);
                mClusterManager.addItem(wifiClusterItem);
            }
        }
        // Added items show only once the manager clusters again.
        mClusterManager.cluster();
    }

    @Override
    public boolean onClusterClick(Cluster<WifiClusterItem> cluster) {
        mClickedCluster = cluster;
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<WifiClusterItem> cluster) {
        mClickedCluster = cluster;
        if(mOnInfoClickListener!=null)
            mOnInfoClickListener.onClusterInfoClick(cluster.getItems());
    }

    @Override
    public boolean onClusterItemClick(WifiClusterItem wifiClusterItem) {
        mClickedMarker = wifiClusterItem;
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(WifiClusterItem wifiClusterItem) {
        mClickedMarker = wifiClusterItem;
        if(mOnInfoClickListener!=null)
            mOnInfoClickListener.onMarkerInfoClick(wifiClusterItem);
    }

    public void setOnInfoClickListener(OnInfoClickListener listener) {
        mOnInfoClickListener =  listener;
    }

    /**
     * Removes from the caller's own list every model already held, as judged by equals: with [A,B]
     * held and [B,C] passed, the list becomes [C], mWifiModels becomes [A,B,C], and only C goes to
     * the map. A null list, or one emptied by the removal, changes nothing.
     */
    public void setData(List<WifiModel> wifiModels) {
        if(mWifiModels!=null && wifiModels!=null)
            wifiModels.removeAll(mWifiModels);

        if(wifiModels!=null && wifiModels.size()>0) {
            if(mWifiModels==null)
                mWifiModels = new ArrayList<>();

            mWifiModels.addAll(wifiModels);
            mRendered = true;
            // Without a map or an attached activity, the models wait in mWifiModels until
            // initilizeMap renders them.
            if(mGoogleMap!=null && getActivity()!=null)
                setDiscoveredWifi(wifiModels);
        }
    }
}

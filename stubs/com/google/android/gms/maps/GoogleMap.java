// Stand-in for play-services-maps' GoogleMap: keeps markers, camera and listeners, draws no map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private View mView = null;
    private OnCameraChangeListener mOnCameraChangeListener = null;
    private OnMarkerClickListener mOnMarkerClickListener = null;
    private OnInfoWindowClickListener mOnInfoWindowClickListener = null;
    private InfoWindowAdapter mInfoWindowAdapter = null;

    /** The plain view the map fragments show in place of a rendered map. */
    View createView(Context context) {
        mView = new View(context);
        mView.setBackgroundColor(0xFFE5E3DF);
        return mView;
    }

    void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /** Moves at once; the change is reported from the main loop, as the real map does when its animation ends. */
    public void animateCamera(CameraUpdate update) {
        mCamera = update.position;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCamera);
                }
            }
        });
    }

    public Projection getProjection() {
        float density = mView != null ? mView.getResources().getDisplayMetrics().density : 1f;
        boolean laidOut = mView != null && mView.getWidth() > 0 && mView.getHeight() > 0;
        return new Projection(mCamera, laidOut ? mView.getWidth() / density : 360f,
                laidOut ? mView.getHeight() / density : 640f);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // no map is drawn, so there is no location dot to show
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    // Not in the real API: a run or test stands in for the user's taps on the markers here.
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** A tap on a marker: unless the listener consumes it, the info window's view is built and returned. */
    public View performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return null;
        }
        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        return window != null || mInfoWindowAdapter == null ? window : mInfoWindowAdapter.getInfoContents(marker);
    }

    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}

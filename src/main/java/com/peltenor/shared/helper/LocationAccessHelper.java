/*
 * Shares one LocationListener across the app to hand out device locations, either by blocking the
 * caller or by passing updates on to registered listeners. Both request paths pick the best
 * enabled provider and subscribe this object to it. Every provider callback releases a semaphore
 * permit and forwards the event to a snapshot of the listener list. The last location received is
 * cached in mLocation, so once one arrives the blocking path returns it without subscribing again.
 * Updates stay subscribed until the listener list is emptied through unregisterForLocationUpdates.
 */
package com.peltenor.shared.helper;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class LocationAccessHelper implements LocationListener {

	private static LocationAccessHelper INSTANCE = new LocationAccessHelper();
	private Semaphore mSemaphore = null;
	private Location mLocation = null;
	private LocationManager mLocationManager = null;
	private List<LocationListener> mLocationListeners = new ArrayList<>();

	private LocationAccessHelper() {
		// Starts with zero permits, so tryAcquire only returns early once a provider callback has
		// released one.
		mSemaphore = new Semaphore(0);
	}

	public static LocationAccessHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the cached location if present. Otherwise waits up to waitTime ms and returns
	 * whatever arrived, possibly null. Null is also returned when no provider is enabled. It holds
	 * no lock while waiting, so the synchronized callbacks can release a permit.
	 */
	public Location getLocationBlocking(final Context context, final int waitTime) {
		// If a location is already known, return it instead of requesting a new one
		if (mLocation != null) {
			return mLocation;
		}

		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final Criteria criteria = new Criteria();
		// An empty Criteria sets no requirements, and true limits the choice to enabled providers;
		// null means none is enabled.
		final String provider = mLocationManager.getBestProvider(criteria, true);
		if (provider != null) {
			// Minimum interval one minute, minimum distance 0 m.
			mLocationManager.requestLocationUpdates(provider, DateUtils.MINUTE_IN_MILLIS, 0, this);

			try {
				// The boolean result is ignored: on timeout the method simply returns mLocation,
				// which is still null if no fix arrived.
				mSemaphore.tryAcquire(waitTime, TimeUnit.MILLISECONDS);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			return mLocation;
		}
		return null;
	}

	public synchronized void getLocationAsync(final Context context, final LocationListener locationListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final Criteria criteria = new Criteria();
		final String provider = mLocationManager.getBestProvider(criteria, true);
		if (provider != null) {
			mLocationManager.requestLocationUpdates(provider, DateUtils.MINUTE_IN_MILLIS, 0, this);
			registerForLocationUpdates(locationListener);
		} else {
			// With no enabled provider the listener gets one null location right away and is not
			// registered.
			locationListener.onLocationChanged((Location) null);
		}
	}

	public synchronized void registerForLocationUpdates(final LocationListener locationListener) {
		mLocationListeners.add(locationListener);
	}

	public synchronized void unregisterForLocationUpdates(final LocationListener locationListener) {
		mLocationListeners.remove(locationListener);
		// Only when the last listener leaves is this object unsubscribed; mLocationManager is null
		// if neither request method has ever run.
		if (mLocationListeners.size() == 0) {
			if (mLocationManager != null) {
				mLocationManager.removeUpdates(this);
			}
		}
	}

	@Override
	public synchronized void onLocationChanged(final Location location) {
		mLocation = location;
		mSemaphore.release();
		// Iterates a copy so a listener may unregister itself from inside the callback without a
		// ConcurrentModificationException.
		for (final LocationListener listener : new ArrayList<>(mLocationListeners)) {
			listener.onLocationChanged(location);
		}
	}

	@Override
	public synchronized void onStatusChanged(final String provider, final int status, final Bundle extras) {
		mSemaphore.release();
		for (final LocationListener listener : new ArrayList<>(mLocationListeners)) {
			listener.onStatusChanged(provider, status, extras);
		}
	}

	@Override
	public synchronized void onProviderEnabled(final String provider) {
		mSemaphore.release();
		for (final LocationListener listener : new ArrayList<>(mLocationListeners)) {
			listener.onProviderEnabled(provider);
		}
	}

	@Override
	public synchronized void onProviderDisabled(final String provider) {
		mSemaphore.release();
		for (final LocationListener listener : new ArrayList<>(mLocationListeners)) {
			listener.onProviderDisabled(provider);
		}
	}
}

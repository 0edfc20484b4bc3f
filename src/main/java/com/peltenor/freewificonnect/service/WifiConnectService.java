/*
 * Background service that starts Wi-Fi scans through the shared WifiScanner and reacts to their
 * results. Each start either allows the nearby-network notification, when the start Intent asks
 * for it, or uploads the networks collected so far together with those from
 * WifiModel.loadNonEmptyNewWifi and requests a location that is passed on to the scanner. Scan
 * results accumulate in mScannedList across scans and feed showNotification, which is held back by
 * app settings, a three-hour window after a swipe, and whether one is already shown. getInstance
 * returns a statically made instance until onCreate replaces it with the running service.
 */
package com.peltenor.freewificonnect.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.communication.FreeWifiManager;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.freewificonnect.interfaces.OnWifiScanResultsListener;
import com.peltenor.freewificonnect.receiver.NotificationCancelledReceiver;
import com.peltenor.shared.helper.LocationAccessHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class WifiConnectService extends Service
        implements OnWifiScanResultsListener, LocationListener {

    private static final int NOTIFICATION_ID = 0;
    /**
     * Three hours in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000.
     */
    private static final long NOTIFICATION_CANCEL_TIMEOUT = 3 * 60 * 60 * 1000;
    /**
     * Holds the statically constructed instance until onCreate overwrites it, so getInstance never
     * returns null.
     */
    private static WifiConnectService sInstance = null;
    /**
     * A HashSet, so networks found by repeated scans are kept once each, going by WifiModel's
     * equals and hashCode; nothing in this service clears it.
     */
    private Collection<WifiModel> mScannedList = new HashSet<>();
    private WifiScanner mWifiScanner = null;
    /**
     * Set when this service posts the notification; together with mCanShowNotification it stops
     * repeated posts.
     */
    private boolean mShowingNotification = false;
    private boolean mCanShowNotification = false;

    static {
        sInstance = new WifiConnectService();
    }

    public static WifiConnectService getInstance() {
        return sInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Registering here routes scan results to onWifiScanResults; onDestroy removes the
        // listener.
        mWifiScanner = WifiScanner.getInstance();
        mWifiScanner.setOnWifiScanResultListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A null intent keeps whatever value the flag already had.
            mCanShowNotification = intent.getBooleanExtra("show_notification", false);
        }
        mWifiScanner.startScan(this);
        if (!mCanShowNotification) {
            // The copy fixes what is uploaded, so later scan results added to mScannedList do not
            // change the list being sent.
            final List<WifiModel> list = new ArrayList<>(mScannedList);
            list.addAll(WifiModel.loadNonEmptyNewWifi());
            FreeWifiManager.uploadWifiDetailsToServer(list);
            // The location arrives later through onLocationChanged, which hands it to the scanner.
            LocationAccessHelper.getInstance().getLocationAsync(
                    getApplicationContext(), this);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConnectionStateChanged(boolean state) {

    }

    @Override
    public void onWifiStateChange(boolean state) {

    }

    @Override
    public void onDestroy() {
        // Clears location and listeners before stopping scans and closing the database.
        mWifiScanner.setLocation(null);
        LocationAccessHelper.getInstance().unregisterForLocationUpdates(this);
        mWifiScanner.removeWifiScanResultListener(this);
        mWifiScanner.stopScanning();
        DaoHelper.closeDb();
        super.onDestroy();
    }

    private void showNotification(int freeCount, int sharedCount) {
        // Skips posting when one is already shown and re-showing is not allowed, when
        // notifications are off, within three hours of the last swipe, or when nothing was found;
        // swiped at T, a scan at T+2h posts nothing, while one after T+3h can post.
        if ((mShowingNotification && !mCanShowNotification)
                || !BaseApplication.isShowNotification()
                || System.currentTimeMillis()
                < BaseApplication.getLastNotiSwipedTime()
                + NOTIFICATION_CANCEL_TIMEOUT
                || (freeCount == 0 && sharedCount == 0)) {
            return;
        }

        final Intent notificationIntent = new Intent(this, HomeActivity.class);
        // The extra is true when any free network is in range and false when only shared ones are.
        if (freeCount > 0) {
            notificationIntent.putExtra("free_wifi", true);
        } else {
            notificationIntent.putExtra("free_wifi", false);
        }
        final PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent cancelledNotificationIntent = new Intent(this, NotificationCancelledReceiver.class);
        // The delete intent broadcasts to NotificationCancelledReceiver when the user dismisses
        // the notification.
        final PendingIntent deleteIntent = PendingIntent.getBroadcast(this, NOTIFICATION_ID, cancelledNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        StringBuilder builder = new StringBuilder();
        // With both counts positive the title joins both strings, free first.
        if (freeCount > 0) {
            builder.append(getString(R.string.free_wifi_available_text, freeCount));
        }
        if (sharedCount > 0) {
            builder.append(getString(R.string.shared_wifi_available_text, sharedCount));
        }


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(builder.toString())
                        .setContentText(getString(R.string.notification_content_title))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_content_title)))
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentIntent(contentIntent)
                        .setDeleteIntent(deleteIntent)
                        .setOnlyAlertOnce(true)
                        .setSound(null)
                        .setAutoCancel(true);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.build();
        } else {
            notification = notificationBuilder.getNotification();
        }

        notification.defaults = Notification.DEFAULT_VIBRATE;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);


        notificationManager.notify(NOTIFICATION_ID, notification);
        mShowingNotification = true;
    }

    private void cancelNotification() {
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        mShowingNotification = false;
    }

    @Override
    public void onWifiScanResults(Collection<WifiModel> freeInRangeWifi,
                                  Collection<WifiModel> securedInRangeWifi,
                                  Collection<WifiModel> freeDownloadedWifi,
                                  Collection<WifiModel> securedDownloadedWifi,
                                  Collection<WifiModel> sharedInRangeWifi,
                                  Collection<WifiModel> sharedDownloadedWifi) {

        // Counts cover only this scan's in-range free and shared lists; secured networks are
        // collected but not counted.
        int freeCount = 0;
        int sharedCount = 0;

        if (!Utils.isNullOrEmpty(freeInRangeWifi)) {
            mScannedList.addAll(freeInRangeWifi);
            freeCount = freeInRangeWifi.size();
        }
        if (!Utils.isNullOrEmpty(sharedInRangeWifi)) {
            mScannedList.addAll(sharedInRangeWifi);
            sharedCount = sharedInRangeWifi.size();
        }
        if (securedInRangeWifi != null) {
            mScannedList.addAll(securedInRangeWifi);
        }
        Log.d(WifiConnectService.class.getCanonicalName(), "onWifiScanResults");
        showNotification(freeCount, sharedCount);
    }

    @Override
    public void onLocationChanged(Location location) {
        mWifiScanner.setLocation(location);
        LocationUtils.setCurrentLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Clearing the location here keeps the scanner and LocationUtils from holding a fix from a
        // provider that is now off.
        mWifiScanner.setLocation(null);
        LocationUtils.setCurrentLocation(null);
    }
}

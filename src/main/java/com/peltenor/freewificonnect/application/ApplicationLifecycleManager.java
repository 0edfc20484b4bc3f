package com.peltenor.freewificonnect.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.toolbox.WifiHotspotActivity;
import com.peltenor.freewificonnect.common.enums.NotificationEnum;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered for the application's life; counts the started activities to tell whether the app
 * is in the foreground, and keeps the hotspot notification in step with the hotspot.
 */
public class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final int HOTSPOT_NOTIFICATION_ID = 2;
    private static int sStartedActivities = 0;
    // The subscriber of the running application; a new application (as in tests) replaces it.
    private static ApplicationLifecycleManager sSubscriber;

    public ApplicationLifecycleManager() {
        if (sSubscriber != null) {
            EventBus.getDefault().unregister(sSubscriber);
        }
        sSubscriber = this;
        EventBus.getDefault().register(this);
        // The hotspot can also stop without a post (the turn-off alarm, system settings).
        BaseApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onHotspotNotification(NotificationEnum.SHOW_HOTSPOT_NOTIFICATION);
            }
        }, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
    }

    /**
     * An ongoing notification while the hotspot is on, with the turn-off time when one is set,
     * opening the hotspot screen; removed when the hotspot is off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotspotNotification(NotificationEnum notification) {
        Context context = BaseApplication.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!new WifiApManager(context).isWifiApEnabled()) {
            manager.cancel(HOTSPOT_NOTIFICATION_ID);
            return;
        }
        String text = BaseApplication.getHotspotName();
        if (BaseApplication.getAutoTurnOffTime() > System.currentTimeMillis()) {
            text = context.getString(R.string.hotspot_notification_turn_off_text,
                    DateUtils.formatDateTime(context, BaseApplication.getAutoTurnOffTime(), DateUtils.FORMAT_SHOW_TIME));
        }
        manager.notify(HOTSPOT_NOTIFICATION_ID, new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_wifi_hotspot)
                .setContentTitle(context.getString(R.string.hotspot_notification_title))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, HOTSPOT_NOTIFICATION_ID,
                        new Intent(context, WifiHotspotActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    public static boolean isAppInForeground() {
        return sStartedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Stores the current time as the last notification-swipe time, starts WifiConnectService with a
 * plain intent, and logs a notification_bar / notification / cancelled analytics event; the
 * incoming intent is never read.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.service.WifiConnectService;

public class NotificationCancelledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication.setCurrentTimeAsLastNotiSwipedTime();
        Intent serviceIntent = new Intent(context, WifiConnectService.class);
        context.startService(serviceIntent);
        AnalyticsHelper.getInstance().trackEvent("notification_bar", "notification", "cancelled");

    }
}

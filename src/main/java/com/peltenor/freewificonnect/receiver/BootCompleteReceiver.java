/*
 * Schedules the Wi-Fi sync job and then sets up the sleep-mode alerts each time a broadcast
 * arrives; the intent itself is never read.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltenor.freewificonnect.common.JobUtils;
import com.peltenor.freewificonnect.helper.WifiHelper;

public class BootCompleteReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        JobUtils.scheduleWifiSyncJob();
        WifiHelper.setupAlertsForSleepMode(context);
    }
}

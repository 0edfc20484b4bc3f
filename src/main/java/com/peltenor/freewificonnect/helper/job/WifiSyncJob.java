/*
 * A scheduled job that hands its work to WifiConnectService: each run starts the service with
 * notifications requested and reports success at once.
 */
package com.peltenor.freewificonnect.helper.job;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.Job;
import com.peltenor.freewificonnect.service.WifiConnectService;

public class WifiSyncJob extends Job {
    public static final String TAG = "PeltenorWifiSyncJob";
    private Context context;

    public WifiSyncJob(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        Log.d(TAG, "onRunJob");
        Intent getWifiServiceIntent = new Intent(context, WifiConnectService.class);
        getWifiServiceIntent.putExtra("show_notification", true);
        // Success is returned as soon as the start request is made, so the job result does not
        // reflect whether the service's own work succeeds.
        context.startService(getWifiServiceIntent);
        return Result.SUCCESS;
    }
}

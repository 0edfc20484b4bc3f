package com.peltenor.freewificonnect.common;

import com.evernote.android.job.JobRequest;
import com.peltenor.freewificonnect.helper.job.WifiSyncJob;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the app's background jobs through android-job.
 */
public class JobUtils {

    // Matches the three-hour pause of the free Wi-Fi notification.
    private static final long WIFI_SYNC_INTERVAL = TimeUnit.HOURS.toMillis(3);

    private JobUtils() {
    }

    /**
     * Schedules the periodic Wi-Fi sync. An earlier request with the same tag is replaced, so
     * calling this again (e.g. at every boot) keeps a single job.
     */
    public static void scheduleWifiSyncJob() {
        new JobRequest.Builder(WifiSyncJob.TAG)
                .setPeriodic(WIFI_SYNC_INTERVAL)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}

/*
 * Maps job tags to job instances for the scheduling library, handing the Context it was built with
 * to every job it creates.
 */
package com.peltenor.freewificonnect.helper.job;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class WifiJobCreator implements JobCreator {
    private Context context;

    public WifiJobCreator(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        // Only WifiSyncJob.TAG is recognised; any other tag returns null, which tells the job
        // library this creator has no job for it.
        switch (tag) {
            case WifiSyncJob.TAG:
                return new WifiSyncJob(context);
            default:
                return null;
        }
    }
}

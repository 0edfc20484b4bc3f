/*
 * Checks that two boot-completed broadcasts leave exactly one periodic job request under
 * WifiSyncJob's tag, so repeated boots do not pile up sync jobs. Requests with that tag are
 * cancelled before the count, so none left from elsewhere can change it, and again at the end, so
 * none is left behind.
 */
package com.peltenor.freewificonnect.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.peltenor.freewificonnect.helper.job.WifiSyncJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    @Test
    public void bootSchedulesOnePeriodicSyncJob() {
        JobManager.instance().cancelAllForTag(WifiSyncJob.TAG);
        // Two boots, each followed by idling the main looper so the receiver runs; a second boot
        // that added its own request would make the count 2.
        for (int boot = 0; boot < 2; boot++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
        }

        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(WifiSyncJob.TAG);
        assertEquals(1, requests.size());
        assertTrue(requests.iterator().next().isPeriodic());
        JobManager.instance().cancelAllForTag(WifiSyncJob.TAG);
    }
}

/*
 * Exercises a round trip through ReplacementServer. A network stored locally is uploaded, the
 * local table is emptied, and downloads near two positions decide whether it comes back. A
 * download far from the network's coordinates must bring nothing back. One about 1.3 km away must
 * restore the password, the locality name filled in by the server and the uploaded flag.
 */
package com.peltenor.freewificonnect.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.peltenor.application.LibBaseApplication;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.DaoMaster;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.shared.task.OnCompleteListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import bolts.Task;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibBaseApplication.class)
public class FreeWifiManagerTest {

    private static final String MAC = "0a:1b:2c:3d:4e:5f";

    /**
     * Started once for the whole class, so the upload and both downloads reach the same server on
     * DEFAULT_PORT.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
    }

    @After
    public void closeDb() {
        DaoHelper.closeDb();
    }

    @Test
    public void uploadedNetworkComesBackNearItsPlaceOnly() throws Exception {
        WifiModel shared = new WifiModel(MAC, "Corner Cafe", "SECURITY_PSK", "espresso", null, null, null,
                52.5200, 13.4100, null, null, null, null, null, false);
        shared.insert();
        FreeWifiManager.uploadWifiDetailsToServer(Collections.singletonList(shared));
        // The upload runs in the background. The loop polls every 100 ms for up to 100 tries,
        // about 10 seconds, until the stored row's uploaded flag turns true.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(WifiModel.load(MAC).getUploadedOnServer()); i++) {
            Thread.sleep(100);
        }
        assertTrue(WifiModel.load(MAC).getUploadedOnServer());
        // Empties the local table so that any row found later can only have come from a download.
        new DaoMaster(DaoHelper.getInstance()).newSession().getWifiModelDao().deleteAll();

        download(48.8606, 2.3376); // Paris, about 880 km away
        assertNull(WifiModel.load(MAC));

        // From 52.52, 13.41 this is 0.01 degree in each direction: about 1.11 km north-south plus
        // 0.68 km east-west, roughly 1.3 km in all.
        download(52.5300, 13.4000);
        WifiModel back = WifiModel.load(MAC);
        assertEquals("espresso", back.getPassword());
        assertEquals("Berlin", back.getLocalityName());
        assertTrue(back.getUploadedOnServer());
    }

    /**
     * Runs one download for the given position and blocks until its listener fires. It fails on a
     * 10-second timeout or on any error the task reports.
     */
    private static void download(double latitude, double longitude) throws Exception {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Exception> error = new AtomicReference<>();
        // Runnable::run as the executor runs each submitted task directly on the calling thread.
        FreeWifiManager.downloadWifiDetails(location).addOnCompleteListener(new OnCompleteListener<Object>() {
            @Override
            public void onComplete(Task<Object> task) {
                error.set(task.getError());
                done.countDown();
            }
        }).execute(Runnable::run);
        // The latch ties the listener callback back to the test thread. If the listener never
        // fires, the test fails here after 10 seconds instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(error.get());
    }
}

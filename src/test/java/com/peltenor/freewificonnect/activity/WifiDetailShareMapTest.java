/*
 * Tests Home's network detail, password sharing and map screens against one fixed scene. startHome
 * stores five networks, feeds three scan results, marks Wi-Fi as connected to Office, starts Home
 * and simulates a fix. It then waits until the feed holds Library and the map footer. Detail and
 * map screens are built from the Intents Home records, and background work reports on the main
 * looper, so the tests poll with await. tearDown waits for the scan chain and the AsyncTask pool
 * to go idle before closing the database and resetting shared state.
 */
package com.peltenor.freewificonnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.peltenor.freewificonnect.Singletons;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.communication.FreeWifiManager;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.DaoMaster;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.shared.task.CallableTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubs.server.ReplacementServer;

/**
 * J7, J8, J9 from Home: connected to "Office" (secured, located, password unknown) near "Cafe" (password stored,
 * in range) and "Harbour" (password stored, out of range).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDetailShareMapTest {

    /**
     * These addresses serve as the stored MAC address, the scan BSSID and the key for
     * WifiModel.load.
     */
    private static final String OFFICE = "02:00:5e:20:00:01";
    private static final String CAFE = "02:00:5e:20:00:02";
    private static final String HARBOUR = "02:00:5e:20:00:06";

    private Application app;
    private HomeActivity home;
    /**
     * Home's RecyclerView. row lays it out again before every lookup.
     */
    private RecyclerView feed;

    @Before
    public void startHome() throws Exception {
        Singletons.reset();
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BaseApplication.resetFirstTimeUser();
        // Every network is stored before Home starts. Harbour is stored but never scanned, and
        // Plaza and Library are open and only stored.
        store(OFFICE, "Office", "SECURITY_PSK", null, 52.5200, 13.4100);
        store(CAFE, "Cafe", "SECURITY_PSK", "espresso42", 52.5201, 13.4101);
        store("02:00:5e:20:00:03", "Plaza", "SECURITY_NONE", null, 52.5300, 13.4300);
        store("02:00:5e:20:00:04", "Library", "SECURITY_NONE", null, 52.5100, 13.3900);
        store(HARBOUR, "Harbour", "SECURITY_PSK", "harbour77", 52.5250, 13.4200);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Office", OFFICE, "[WPA2-PSK-CCMP][ESS]"),
                scan("Cafe", CAFE, "[WPA2-PSK-CCMP][ESS]"), scan("Park", "02:00:5e:20:00:05", "[ESS]")));
        // The SSID, BSSID and address make Office the current connection, and the connectivity
        // shadow below reports Wi-Fi as connected.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(info).setBSSID(OFFICE);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf(wifiManager).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fix comes after setup, so Home's listeners are in place to receive it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location());
        feed = home.findViewById(R.id.wifi_rv);
        // Cafe and Park in range, Plaza and Library stored near the fix, then the "view map" footer
        await(() -> row("Library") != null && feed.getChildAt(feed.getChildCount() - 1).findViewById(R.id.show_map_btn) != null);
    }

    @After
    public void tearDown() throws Exception {
        // Scan chains and the maps' queries end before the database closes, or they reopen it for the next test
        final Field scan = WifiScanner.class.getDeclaredField("mWifiTasks");
        scan.setAccessible(true);
        // Both conditions must hold together: no scan chain running and no active AsyncTask
        // worker.
        await(() -> (scan.get(WifiScanner.getInstance()) == null || !((CallableTask) scan.get(WifiScanner.getInstance())).isRunning())
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // The database is closed only after the wait above, never while background work may still
        // use it.
        DaoHelper.closeDb();
        LocationUtils.setCurrentLocation(null);
        Singletons.reset();
    }

    @Test
    public void detailOfStoredSecuredNetworkShowsPasswordAndBlockStoresIt() throws Exception {
        // In range or not, the stored capability stays
        for (String[] network : new String[][] {{"Cafe", CAFE, "espresso42"}, {"Harbour", HARBOUR, "harbour77"}}) {
            // A shared network in range shows once the scan chain has merged its stored password
            await(() -> row(network[0]) != null);
            row(network[0]).performClick();
            // Home only records the Intent, so the detail screen is built from it to receive the
            // row's extras.
            WifiDetailActivity detail = Robolectric.buildActivity(WifiDetailActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            assertEquals(app.getString(R.string.lbl_password) + ": " + network[2],
                    ((TextView) detail.findViewById(R.id.wifi_capability_status)).getText().toString());

            Button block = detail.findViewById(R.id.block_btn);
            block.performClick();
            // WifiModel.load reads the row back by MAC address, which shows the block was written
            // to the database and not only shown on screen.
            assertTrue(WifiModel.load(network[1]).getIsBlocked());
            assertEquals("SECURITY_PSK", WifiModel.load(network[1]).getCapability());
            assertEquals(app.getString(R.string.btn_title_unblock), block.getText().toString());
        }
    }

    @Test
    public void sharingFromHeaderUploadsPassword() throws Exception {
        // The feed's first child is the header for the connected network, Office, and its share
        // button opens the password dialog.
        feed.getChildAt(0).findViewById(R.id.btn_share_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found through its fragment tag "dialog". Its custom view is the EditText
        // that takes the password.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) shadowOf(dialog).getView()).setText("office-2024");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until both the stored password and the uploaded flag are set, since the upload
        // finishes later.
        await(() -> "office-2024".equals(WifiModel.load(OFFICE).getPassword())
                && Boolean.TRUE.equals(WifiModel.load(OFFICE).getUploadedOnServer()));

        // Forgotten here, the password comes back with the networks the server has near that place
        new DaoMaster(DaoHelper.getInstance()).newSession().getWifiModelDao().deleteAll();
        final CountDownLatch downloaded = new CountDownLatch(1);
        // The download is given an executor that runs it in place. The latch waits up to 20
        // seconds for its completion listener.
        FreeWifiManager.downloadWifiDetails(location()).addOnCompleteListener(task -> downloaded.countDown())
                .execute(Runnable::run);
        assertTrue(downloaded.await(20, TimeUnit.SECONDS));
        assertEquals("office-2024", WifiModel.load(OFFICE).getPassword());
    }

    @Test
    public void mapHoldsOneMarkerPerOpenLocatedNetwork() throws Exception {
        feed.getChildAt(feed.getChildCount() - 1).findViewById(R.id.show_map_btn).performClick();
        // Without location access the map asks for it, and is set up once it is granted
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiMapActivity mapScreen = Robolectric.buildActivity(WifiMapActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map_fragment))
                .getMapAsync(googleMap -> map[0] = googleMap);
        await(() -> shadowOf(mapScreen).getLastRequestedPermission() != null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Replays the answer to the screen. The two results, GRANTED then DENIED, match the
        // requested permissions by position.
        mapScreen.onRequestPermissionsResult(shadowOf(mapScreen).getLastRequestedPermission().requestCode,
                shadowOf(mapScreen).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Markers come from the clustering work, so the test waits for at least two. The exact
        // count is asserted afterwards.
        await(() -> map[0] != null && map[0].getMarkers().size() >= 2);
        List<Marker> markers = map[0].getMarkers();
        // Park is open but has no place; Office and Cafe are secured
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(52.53, 13.43), new LatLng(52.51, 13.39))),
                new HashSet<>(Arrays.asList(markers.get(0).getPosition(), markers.get(1).getPosition())));
        assertEquals(2, markers.size());

        // Its info window lists the network; the row opens its detail
        map[0].performMarkerClick(markers.get(0));
        map[0].performInfoWindowClick(markers.get(0));
        ViewGroup list = mapScreen.findViewById(R.id._wifi_list_content);
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1200);
            // Waits until there is one group holding one row, the single network behind that
            // marker.
            return list.getChildCount() == 1 && ((ViewGroup) list.getChildAt(0)).getChildCount() == 1;
        });
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Intent detail = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(WifiDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Either open network may belong to the first marker, so both MAC addresses are accepted.
        assertTrue(Arrays.asList("02:00:5e:20:00:03", "02:00:5e:20:00:04").contains(detail.getStringExtra("mac_address")));
    }

    /** Lays the feed out and returns the row that shows name. */
    private View row(String name) {
        // Laid out at 720 by 5000 px so RecyclerView binds every row. Rows without a name view are
        // skipped, and the method returns null when no name matches.
        feed.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 720, 5000);
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView ssid = feed.getChildAt(i).findViewById(R.id.tv_wifi_name);
            if (ssid != null && name.contentEquals(ssid.getText())) {
                return feed.getChildAt(i);
            }
        }
        return null;
    }

    private static void store(String mac, String ssid, String capability, String password, double lat, double lng) {
        // All other fields are left null except the city and the final true. insert writes the row
        // at once, before Home starts.
        new WifiModel(mac, ssid, capability, password, null, null, null, lat, lng, null, "Berlin", null, null, null, true).insert();
    }

    private static ScanResult scan(String ssid, String bssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        // Every scan uses -60 dBm, so signal strength plays no part in these tests.
        result.level = -60;
        return result;
    }

    private static Location location() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5205);
        // The point lies between Office at 52.5200, 13.4100 and Cafe at 52.5201, 13.4101, and near
        // every other stored network.
        location.setLongitude(13.4105);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // Scans, downloads and clustering run on threads of their own and report on the main looper
    // (the cluster renderer with short delays).
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 1000 polls, each advancing the main looper's clock by 20 ms, so delayed posts such
        // as the cluster renderer's come due. That is about 20 seconds in all.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One last idle runs anything still queued before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }
}

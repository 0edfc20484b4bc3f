package com.peltenor.freewificonnect.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.WifiModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class Job9Scratch {

    static ScanResult scan(String ssid, String bssid, String caps, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid; r.BSSID = bssid; r.capabilities = caps; r.level = level;
        return r;
    }

    void idle() throws Exception {
        for (int i = 0; i < 20; i++) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); }
    }

    @After
    public void close() { DaoHelper.closeDb(); }

    @Test
    public void detail() throws Exception {
        ShadowLog.stream = System.out;
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        new WifiModel("02:00:00:00:00:02", "Home", "SECURITY_PSK", "pw12345678", null, null, null,
                52.52, 13.41, "Germany", "Berlin", "Mitte", null, null, true).insert();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Arrays.asList(scan("Home", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -60)));
        Intent i = new Intent(app, WifiDetailActivity.class).putExtra("mac_address", "02:00:00:00:00:02").putExtra("wifi_ssid", "Home");
        WifiDetailActivity a = Robolectric.buildActivity(WifiDetailActivity.class, i).setup().get();
        idle();
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), sb);
        System.out.println("DETAIL" + sb);
        a.findViewById(R.id.block_btn).performClick();
        idle();
        System.out.println("blocked " + WifiModel.load("02:00:00:00:00:02").getIsBlocked() + " pw " + WifiModel.load("02:00:00:00:00:02").getPassword());
        a.findViewById(R.id.connect_btn).performClick();
        System.out.println("next " + shadowOf(a).getNextStartedActivity());
        System.out.println("clip " + ((android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
        final com.google.android.gms.maps.GoogleMap[] gm = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapFragment) a.getFragmentManager().findFragmentById(R.id.map_detail_fragment)).getMapAsync(g -> gm[0] = g);
        idle();
        System.out.println("detail markers " + gm[0].getMarkers().size() + " cam " + gm[0].getCameraPosition());
        // not scanned, open, located
        new WifiModel("02:00:00:00:00:09", "Plaza", "SECURITY_NONE", null, null, null, null,
                52.53, 13.43, null, "Berlin", null, null, null, true).insert();
        android.location.Location here = new android.location.Location("gps"); here.setLatitude(52.52); here.setLongitude(13.41);
        com.peltenor.freewificonnect.common.LocationUtils.setCurrentLocation(here);
        Intent i2 = new Intent(app, WifiDetailActivity.class).putExtra("mac_address", "02:00:00:00:00:09").putExtra("wifi_ssid", "Plaza");
        WifiDetailActivity b = Robolectric.buildActivity(WifiDetailActivity.class, i2).setup().get();
        idle();
        sb = new StringBuilder(); dump(b.getWindow().getDecorView(), sb); System.out.println("DETAIL2" + sb);
        // connected, open, in scan
        shadowOf(wm).setScanResults(Arrays.asList(scan("Home", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -60), scan("Park", "02:00:00:00:00:08", "[ESS]", -60)));
        Intent i3 = new Intent(app, WifiDetailActivity.class).putExtra("mac_address", "02:00:00:00:00:08").putExtra("wifi_ssid", "Park");
        WifiDetailActivity c = Robolectric.buildActivity(WifiDetailActivity.class, i3).setup().get();
        idle();
        sb = new StringBuilder(); dump(c.getWindow().getDecorView(), sb); System.out.println("DETAIL3" + sb);
        c.findViewById(R.id.connect_btn).performClick();
        idle(); Thread.sleep(500); idle();
        System.out.println("configured " + wm.getConfiguredNetworks().size() + " next " + shadowOf(c).getNextStartedActivity());
        // connected Home via header extra
        Intent i4 = new Intent(app, WifiDetailActivity.class).putExtra("mac_address", "02:00:00:00:00:02").putExtra("wifi_ssid", "Home").putExtra("connection_state", "CONNECTED");
        WifiDetailActivity d = Robolectric.buildActivity(WifiDetailActivity.class, i4).setup().get();
        idle();
        org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(R.id.menu_share);
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(d);
        System.out.println("menu " + d.onCreateOptionsMenu(menu) + " " + menu.findItem(R.id.menu_share));
        shadowOf(d).clickMenuItem(R.id.menu_share);
        idle();
        System.out.println("dialog " + d.getSupportFragmentManager().findFragmentByTag("dialog"));
        android.app.AlertDialog dl = (android.app.AlertDialog) ((android.support.v4.app.DialogFragment) d.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        dl.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void mapFromFooter() throws Exception {
        ShadowLog.stream = System.out;
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new WifiModel("02:00:00:00:00:07", "Office", "SECURITY_PSK", null, null, null, null,
                52.52, 13.41, null, null, null, null, null, true).insert();
        new WifiModel("02:00:00:00:00:09", "Plaza", "SECURITY_NONE", null, null, null, null,
                52.53, 13.43, null, "Berlin", null, null, null, true).insert();
        new WifiModel("02:00:00:00:00:0a", "Library", "SECURITY_NONE", null, null, null, null,
                52.51, 13.39, null, "Berlin", null, null, null, true).insert();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Arrays.asList(scan("Office", "02:00:00:00:00:07", "[WPA2-PSK-CCMP][ESS]", -50),
            scan("Park", "02:00:00:00:00:08", "[ESS]", -60)));
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office"); shadowOf(info).setBSSID("02:00:00:00:00:07");
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.5"));
        shadowOf(wm).setConnectionInfo(info);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo ni = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
        long t1 = System.currentTimeMillis();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        System.out.println("setup ms " + (System.currentTimeMillis() - t1));
        idle();
        System.out.println("idle ms " + (System.currentTimeMillis() - t1));
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location loc = new android.location.Location("gps");
        loc.setLatitude(52.5201); loc.setLongitude(13.4101); loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        idle(); idle();
        android.support.v7.widget.RecyclerView rv = home.findViewById(R.id.wifi_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder(rv.getChildViewHolder(rv.getChildAt(i)).getClass().getSimpleName());
            dump(rv.getChildAt(i), sb);
            System.out.println("ROW " + sb);
        }
        // map from footer
        View footer = rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.show_map_btn);
        System.out.println("footer " + footer);
        if (footer != null) {
            footer.performClick();
            Intent mi = shadowOf(home).getNextStartedActivity();
            System.out.println("map intent " + mi);
            WifiMapActivity map = Robolectric.buildActivity(WifiMapActivity.class, mi).setup().get();
            idle(); idle();
            final com.google.android.gms.maps.GoogleMap[] gm = new com.google.android.gms.maps.GoogleMap[1];
            ((com.google.android.gms.maps.SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(g -> gm[0] = g);
            idle();
            System.out.println("markers " + gm[0].getMarkers().size());
            Object frag = map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            for (String f : new String[]{"mWifiModels", "mGoogleMap", "mClusterManager", "mRendered"}) {
                java.lang.reflect.Field fd = frag.getClass().getDeclaredField(f); fd.setAccessible(true);
                System.out.println(" field " + f + " = " + fd.get(frag));
            }
            idle(); idle(); idle();
            System.out.println("markers later " + gm[0].getMarkers().size());
            for (com.google.android.gms.maps.model.Marker m : gm[0].getMarkers()) System.out.println(" at " + m.getPosition());
            com.google.android.gms.maps.model.Marker m = gm[0].getMarkers().get(0);
            View w = gm[0].performMarkerClick(m);
            System.out.println("window " + (w instanceof TextView ? ((TextView) w).getText() : w));
            gm[0].performInfoWindowClick(m);
            idle();
            View list = map.findViewById(R.id._wifi_list_content);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1200);
            StringBuilder sb = new StringBuilder(); dump(list, sb); System.out.println("LIST" + sb);
            android.support.v7.widget.RecyclerView lrv = (android.support.v7.widget.RecyclerView) ((ViewGroup) list).getChildAt(0);
            lrv.getChildAt(0).performClick();
            System.out.println("detail intent " + shadowOf(map).getNextStartedActivity() + " extras " + shadowOf(map).getNextStartedActivity());
        }
    }

    @Test
    public void shareFromHeader() throws Exception {
        ShadowLog.stream = System.out;
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new WifiModel("02:00:00:00:00:07", "Office", "SECURITY_PSK", null, null, null, null,
                52.52, 13.41, null, null, null, null, null, true).insert();
        new WifiModel("02:00:00:00:00:09", "Plaza", "SECURITY_NONE", null, null, null, null,
                52.53, 13.43, null, "Berlin", null, null, null, true).insert();
        new WifiModel("02:00:00:00:00:0a", "Library", "SECURITY_NONE", null, null, null, null,
                52.51, 13.39, null, "Berlin", null, null, null, true).insert();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Arrays.asList(scan("Office", "02:00:00:00:00:07", "[WPA2-PSK-CCMP][ESS]", -50),
            scan("Park", "02:00:00:00:00:08", "[ESS]", -60)));
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office"); shadowOf(info).setBSSID("02:00:00:00:00:07");
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.5"));
        shadowOf(wm).setConnectionInfo(info);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo ni = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
        long t1 = System.currentTimeMillis();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        System.out.println("setup ms " + (System.currentTimeMillis() - t1));
        idle();
        System.out.println("idle ms " + (System.currentTimeMillis() - t1));
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location loc = new android.location.Location("gps");
        loc.setLatitude(52.5201); loc.setLongitude(13.4101); loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        idle(); idle();
        android.support.v7.widget.RecyclerView rv = home.findViewById(R.id.wifi_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder(rv.getChildViewHolder(rv.getChildAt(i)).getClass().getSimpleName());
            dump(rv.getChildAt(i), sb);
            System.out.println("ROW " + sb);
        }
        View share = rv.getChildAt(0).findViewById(R.id.btn_share_wifi);
        System.out.println("share vis " + share.getVisibility());
        share.performClick();
        idle();
        android.support.v4.app.DialogFragment df = (android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        android.app.AlertDialog d = (android.app.AlertDialog) df.getDialog();
        android.widget.EditText et = findEdit(d.getWindow().getDecorView());
        et.setText("s3cret-pw");
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        long t0 = System.currentTimeMillis(); idle(); System.out.println("idle ms " + (System.currentTimeMillis() - t0));
        for (int i = 0; i < 50 && !Boolean.TRUE.equals(WifiModel.load("02:00:00:00:00:07").getUploadedOnServer()); i++) Thread.sleep(100);
        System.out.println("stored pw " + WifiModel.load("02:00:00:00:00:07").getPassword() + " up " + WifiModel.load("02:00:00:00:00:07").getUploadedOnServer());
        new com.peltenor.freewificonnect.dao.DaoMaster(DaoHelper.getInstance()).newSession().getWifiModelDao().deleteAll();
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        com.peltenor.freewificonnect.communication.FreeWifiManager.downloadWifiDetails(loc).addOnCompleteListener(t -> done.countDown()).execute(Runnable::run);
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("downloaded pw " + WifiModel.load("02:00:00:00:00:07"));

        // map from footer
        View footer = rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.show_map_btn);
        System.out.println("footer " + footer);
        if (footer != null) {
            footer.performClick();
            Intent mi = shadowOf(home).getNextStartedActivity();
            System.out.println("map intent " + mi);
            WifiMapActivity map = Robolectric.buildActivity(WifiMapActivity.class, mi).setup().get();
            idle(); idle();
            final com.google.android.gms.maps.GoogleMap[] gm = new com.google.android.gms.maps.GoogleMap[1];
            ((com.google.android.gms.maps.SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(g -> gm[0] = g);
            idle();
            System.out.println("markers " + gm[0].getMarkers().size());
            Object frag = map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            for (String f : new String[]{"mWifiModels", "mGoogleMap", "mClusterManager", "mRendered"}) {
                java.lang.reflect.Field fd = frag.getClass().getDeclaredField(f); fd.setAccessible(true);
                System.out.println(" field " + f + " = " + fd.get(frag));
            }
            idle(); idle(); idle();
            System.out.println("markers later " + gm[0].getMarkers().size());
            for (com.google.android.gms.maps.model.Marker m : gm[0].getMarkers()) System.out.println(" at " + m.getPosition());
            com.google.android.gms.maps.model.Marker m = gm[0].getMarkers().get(0);
            View w = gm[0].performMarkerClick(m);
            System.out.println("window " + (w instanceof TextView ? ((TextView) w).getText() : w));
            gm[0].performInfoWindowClick(m);
            idle();
            View list = map.findViewById(R.id._wifi_list_content);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1200);
            StringBuilder sb = new StringBuilder(); dump(list, sb); System.out.println("LIST" + sb);
            android.support.v7.widget.RecyclerView lrv = (android.support.v7.widget.RecyclerView) ((ViewGroup) list).getChildAt(0);
            lrv.getChildAt(0).performClick();
            System.out.println("detail intent " + shadowOf(map).getNextStartedActivity() + " extras " + shadowOf(map).getNextStartedActivity());
        }
    }

    static android.widget.EditText findEdit(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = findEdit(((ViewGroup) v).getChildAt(i)); if (e != null) return e; }
        return null;
    }

    void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }
}

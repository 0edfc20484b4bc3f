package com.peltenor.freewificonnect.activity.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.dao.DaoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class Job12Scratch {
    void idle() throws Exception {
        for (int i = 0; i < 10; i++) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle(); }
    }
    @After
    public void close() { DaoHelper.closeDb(); }

    static void text(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(" [").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void toolbox() throws Exception {
        ShadowLog.stream = System.out;
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        RecyclerView list = home.findViewById(R.id.toolbox_grid);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        System.out.println("rows " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder(); text(list.getChildAt(i), sb);
            list.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            System.out.println("row " + i + sb + " -> " + next);
        }
    }

    @Test
    public void router() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        RouterConfigurationActivity a0 = Robolectric.buildActivity(RouterConfigurationActivity.class).setup().get();
        idle();
        StringBuilder sb0 = new StringBuilder(); text(a0.getWindow().getDecorView(), sb0);
        System.out.println("router not connected:" + sb0 + " btn=" + a0.findViewById(R.id.turn_on_wifi_btn).getVisibility() + " msg=" + a0.findViewById(R.id.no_connected_wifi).getVisibility());
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.5"));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f + (4 << 24) ; // 127.0.0.5
        shadowOf(wm).setDhcpInfo(dhcp);
        RouterConfigurationActivity a = Robolectric.buildActivity(RouterConfigurationActivity.class).setup().get();
        idle();
        System.out.println("router url " + shadowOf((android.webkit.WebView) a.findViewById(R.id.web)).getLastLoadedUrl() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotspot() throws Exception {
        ShadowLog.stream = System.out;
        java.io.File arp = java.io.File.createTempFile("arp", "");
        java.nio.file.Files.write(arp.toPath(), "IP address HW type Flags HW address Mask Device\n127.0.0.7 0x1 0x2 02:00:00:00:00:07 * wlan0\n".getBytes());
        com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager.ARP_FILE_PATH = arp.getPath();
        WifiHotspotActivity a = Robolectric.buildActivity(WifiHotspotActivity.class).setup().get();
        idle();
        StringBuilder sb = new StringBuilder(); text(a.getWindow().getDecorView(), sb);
        System.out.println("hotspot:" + sb);
        ((android.widget.CheckBox) a.findViewById(R.id.wifi_authentication_status)).setChecked(true);
        ((TextView) a.findViewById(R.id.hotspot_password)).setText(" short ");
        a.findViewById(R.id.hotspot_btn).performClick();
        idle();
        System.out.println("error " + ((TextView) a.findViewById(R.id.hotspot_password)).getError());
        ((TextView) a.findViewById(R.id.hotspot_password)).setText("longenough1");
        a.findViewById(R.id.hotspot_btn).performClick();
        idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " pwd " + com.peltenor.freewificonnect.application.BaseApplication.getHotspotPassword());
        if (d instanceof android.support.v7.app.AlertDialog) { ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); idle(); System.out.println("opened " + shadowOf(a).getNextStartedActivity()); }
    }

    @Test
    public void smart() throws Exception {
        ShadowLog.stream = System.out;
        java.util.TimeZone old = java.util.TimeZone.getDefault();
        long now = System.currentTimeMillis();
        int off = (int) (((5 * 3600000L - now % 86400000L) % 86400000L + 86400000L) % 86400000L);
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(off, "At5"));
        try {
            System.out.println("local now " + new java.util.Date());
            Application app = RuntimeEnvironment.getApplication();
            SmartWifiActivity a = Robolectric.buildActivity(SmartWifiActivity.class).setup().get();
            ((android.support.v7.widget.SwitchCompat) a.findViewById(R.id.auto_turn_off_sleeping_switch)).setChecked(true);
            android.app.TimePickerDialog d = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            d.updateTime(22, 0);
            d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            d = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            d.updateTime(7, 0);
            d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " text " + ((TextView) a.findViewById(R.id.sleeping_time)).getText());
            android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm al : shadowOf(am).getScheduledAlarms()) System.out.println("alarm " + new java.util.Date(al.getTriggerAtMs()) + " " + shadowOf(al.operation).getSavedIntent());
            WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            System.out.println("wifi " + wm.isWifiEnabled());
            shadowOf(am).getNextScheduledAlarm().operation.send();
            idle();
            System.out.println("wifi " + wm.isWifiEnabled());
        } finally { java.util.TimeZone.setDefault(old); }
    }

    static boolean apOn = true;
    @Test
    public void notif() throws Exception {
        ShadowLog.stream = System.out;
        java.io.File arp = java.io.File.createTempFile("arp", "");
        java.nio.file.Files.write(arp.toPath(), "IP address HW type Flags HW address Mask Device\n127.0.0.7 0x1 0x2 02:00:00:00:00:07 * wlan0\n127.0.0.8 0x1 0x2 00:00:00:00:00:00 * wlan0\n".getBytes());
        com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager.ARP_FILE_PATH = arp.getPath();
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        java.lang.reflect.Field f = WifiManager.class.getDeclaredField("mService");
        f.setAccessible(true);
        final Object old = f.get(wm);
        Class<?> iface = Class.forName("android.net.wifi.IWifiManager");
        f.set(wm, java.lang.reflect.Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (p, m, args) ->
            m.getName().equals("getWifiApEnabledState") ? (apOn ? 13 : 11) : m.invoke(old, args)));
        System.out.println("ap " + new com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager(app).isWifiApEnabled());
        WifiHotspotActivity a = Robolectric.buildActivity(WifiHotspotActivity.class).setup().get();
        idle();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) System.out.println("notif " + n.extras + " ongoing " + ((n.flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0) + " " + shadowOf(n.contentIntent).getSavedIntent());
        StringBuilder sb = new StringBuilder(); text(a.getWindow().getDecorView(), sb);
        System.out.println("hotspot:" + sb);
        ((android.widget.Switch) a.findViewById(R.id.auto_turn_off_switch)).setChecked(true);
        android.app.TimePickerDialog d = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar c = java.util.Calendar.getInstance(); c.add(java.util.Calendar.MINUTE, 2);
        d.updateTime(c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE));
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) System.out.println("notif " + n.extras);
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm al : shadowOf(am).getScheduledAlarms()) System.out.println("alarm " + new java.util.Date(al.getTriggerAtMs()) + " " + shadowOf(al.operation).getSavedIntent());
        sb = new StringBuilder(); text(a.getWindow().getDecorView(), sb);
        System.out.println("hotspot:" + sb);
        shadowOf(am).getNextScheduledAlarm().operation.send();
        idle();
        System.out.println("time " + com.peltenor.freewificonnect.application.BaseApplication.getAutoTurnOffTime());
        apOn = false;
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        idle();
        System.out.println("notifs after off " + shadowOf(nm).getAllNotifications().size());
        sb = new StringBuilder(); text(a.getWindow().getDecorView(), sb);
        System.out.println("hotspot:" + sb);
    }
}

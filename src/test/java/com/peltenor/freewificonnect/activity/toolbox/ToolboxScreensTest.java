/*
 * Tests three toolbox screens: a sleep window over midnight that schedules alarms and turns Wi-Fi
 * off when the first one fires, a hotspot password that is too short, and a router page that loads
 * the DHCP gateway. Global state that a test changes, the default time zone and
 * WifiApManager.ARP_FILE_PATH, is put back in a finally block. pick answers the latest time picker
 * dialog with a whole hour and confirms it.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ToolboxScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Looks up a system service from the Robolectric application.
     */
    private static Object service(String name) {
        return RuntimeEnvironment.getApplication().getSystemService(name);
    }

    /**
     * Sets the latest TimePickerDialog to hour:00, confirms it, then idles so the screen handles
     * the choice and can open the next picker.
     */
    private static void pick(int hour) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sleepWindowOverMidnightSetAtFiveSetsAlarmsAndSleepOnTurnsWifiOff() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is 05:00 now.
        long day = 24 * 3600000L, offset = ((5 * 3600000L - System.currentTimeMillis() % day) % day + day) % day;
        // Offsets past 12 hours become negative: 16h becomes -8h, a UTC-8 zone with no daylight
        // time in which it is 05:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "At05"));
        try {
            SmartWifiActivity activity = Robolectric.buildActivity(SmartWifiActivity.class).setup().get();
            ((SwitchCompat) activity.findViewById(R.id.auto_turn_off_sleeping_switch)).setChecked(true);
            // The first pick is the start of the window, the second its end, as the hour checks
            // below confirm.
            pick(22);
            pick(7);

            assertTrue(BaseApplication.isSleepModeEnabled());
            Calendar on = Calendar.getInstance();
            on.setTimeInMillis(BaseApplication.getSleepOnTime());
            Calendar off = Calendar.getInstance();
            off.setTimeInMillis(BaseApplication.getSleepOffTime());
            assertEquals(22, on.get(Calendar.HOUR_OF_DAY));
            assertEquals(7, off.get(Calendar.HOUR_OF_DAY));
            // Today 22:00 to tomorrow 07:00 (the times keep the milliseconds of the pick).
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), on.get(Calendar.DAY_OF_YEAR));
            // 22:00 to 07:00 the next day is 540 minutes; rounding absorbs the milliseconds the
            // pick kept.
            assertEquals(9 * 60, Math.round((off.getTimeInMillis() - on.getTimeInMillis()) / 60000.0));
            ShadowAlarmManager alarms = shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
            List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
            // Two alarms, one for the start and one for the end of the window.
            assertEquals(2, scheduled.size());
            // The start alarm is the next to fire, and its PendingIntent carries SLEEP_ON.
            assertEquals(on.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
            assertEquals("intent.action.SLEEP_ON",
                    shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

            WifiManager wifiManager = (WifiManager) service(Context.WIFI_SERVICE);
            assertTrue(wifiManager.isWifiEnabled());
            // Firing SLEEP_ON must turn Wi-Fi off and mark sleep mode as active.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(wifiManager.isWifiEnabled());
            assertTrue(BaseApplication.isSleepModeActivated());
        } finally {
            // Restores the zone even if an assertion failed.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void shortHotspotPasswordIsRefused() throws Exception {
        String arp = WifiApManager.ARP_FILE_PATH;
        // Points the hotspot manager at an empty temporary file and restores the path in finally.
        WifiApManager.ARP_FILE_PATH = folder.newFile("arp").getPath();
        try {
            WifiHotspotActivity activity = Robolectric.buildActivity(WifiHotspotActivity.class).setup().get();
            ((CheckBox) activity.findViewById(R.id.wifi_authentication_status)).setChecked(true);
            EditText password = activity.findViewById(R.id.hotspot_password);
            // Six characters padded with spaces to ten.
            password.setText("  seven7  ");
            activity.findViewById(R.id.hotspot_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The field shows the requirement error, the stored password keeps its default and no
            // dialog opens.
            assertEquals(activity.getString(R.string.hotspot_pwd_req_text), password.getError().toString());
            assertEquals(activity.getString(R.string.default_password), BaseApplication.getHotspotPassword());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            WifiApManager.ARP_FILE_PATH = arp;
        }
    }

    @Test
    public void routerPageLoadsTheDhcpGateway() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) service(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi reported as connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiManager wifiManager = (WifiManager) service(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The phone's address, distinct from the gateway.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0500007f; // 127.0.0.5, in network byte order
        shadowOf(wifiManager).setDhcpInfo(dhcp);

        RouterConfigurationActivity activity = Robolectric.buildActivity(RouterConfigurationActivity.class).setup().get();

        // The page loads the gateway address over plain http.
        assertEquals("http://127.0.0.5", shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl());
    }
}

/*
 * Switches Wi-Fi off and on in response to battery-level broadcasts and two sleep-mode actions,
 * with flags in BaseApplication linking each pair. The low-battery path marks Wi-Fi as disabled
 * smartly so the battery-okay path knows to restore it, and the sleep-mode flag holds that restore
 * back.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.helper.WifiHelper;

import java.util.Calendar;

public class SmartWifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_BATTERY_LOW:
                if (BaseApplication.isLowBatteryModeEnabled() && WiFiUtils.isWifiEnabled(context)) {
                    WiFiUtils.setWifiEnabled(context, false);
                    BaseApplication.setWifiDisabledSmartly(true);
                }
                break;
            case Intent.ACTION_BATTERY_OKAY:
                // Wi-Fi comes back only if this receiver switched it off for low battery and sleep
                // mode is not active; the flag is cleared even when Wi-Fi is already on.
                if (BaseApplication.isWifiDisabledSmartly() && !BaseApplication.isSleepModeActivated()) {
                    BaseApplication.setWifiDisabledSmartly(false);
                    if(!WiFiUtils.isWifiEnabled(context)){
                        WiFiUtils.setWifiEnabled(context, true);
                    }
                }
                break;
            case "intent.action.SLEEP_ON":
                if (WiFiUtils.isWifiEnabled(context)) {
                    WiFiUtils.setWifiEnabled(context, false);
                }
                BaseApplication.setSleepModeActivated(true);
                break;
            case "intent.action.SLEEP_OFF":
                if (!WiFiUtils.isWifiEnabled(context)) {
                    WiFiUtils.setWifiEnabled(context, true);
                }
                BaseApplication.setSleepModeActivated(false);

                //Adding alarm for next day
                Calendar calendar = Calendar.getInstance();
                // Each stored time keeps its clock time and moves one calendar day, e.g. a
                // sleep-on time of 23:00 on one day becomes 23:00 the next, so the re-added alerts
                // fire a day later.
                calendar.setTimeInMillis(BaseApplication.getSleepOnTime());
                calendar.add(Calendar.DATE, 1);
                BaseApplication.setSleepOnTime(calendar.getTimeInMillis());

                calendar.setTimeInMillis(BaseApplication.getSleepOffTime());
                calendar.add(Calendar.DATE, 1);
                BaseApplication.setSleepOffTime(calendar.getTimeInMillis());
                WifiHelper.addAlertsForSleepMode(context);
                break;
        }
    }
}

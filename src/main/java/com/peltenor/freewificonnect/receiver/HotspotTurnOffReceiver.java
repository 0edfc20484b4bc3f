/*
 * Turns the device hotspot off when a broadcast arrives and clears the stored auto turn-off time
 * to 0. If the hotspot is already off, it does nothing, and the stored time stays as it was.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;

public class HotspotTurnOffReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    WifiApManager wifiApManager = new WifiApManager(context);
    if (wifiApManager.isWifiApEnabled()) {
      // The configuration handed to the disable call mirrors the saved hotspot settings: a
      // password-protected one when hotspot security is on, otherwise an open one with only the
      // saved name.
      WifiConfiguration wifiConfiguration =
          BaseApplication.getHotspotSecurity() ? WiFiUtils.getProtectedWifiConfiguration(
              BaseApplication.getHotspotName(), BaseApplication.getHotspotPassword())
              : WiFiUtils.getOpenWifiConfiguration(BaseApplication.getHotspotName());

      wifiApManager.setWifiApEnabled(wifiConfiguration, false);
      BaseApplication.setAutoTurnOffTime(0L);
    }
  }
}

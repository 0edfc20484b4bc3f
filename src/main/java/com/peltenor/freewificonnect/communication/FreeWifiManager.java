package com.peltenor.freewificonnect.communication;

import android.location.Address;
import android.location.Location;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.HttpUtility;
import com.peltenor.freewificonnect.helper.StringUtils;
import com.peltenor.shared.task.CallableTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Exchanges networks with the backend (R.string.heroku_end_point): "uploadWifi" takes a JSON array
 * of networks, "getWifi?lat=..&lng=.." returns those it knows near that point. A network travels as
 * its shared WifiModel columns; blocked, favourite and upload flags stay on the phone.
 */
public class FreeWifiManager {

    private static final Set<String> SHARED_FIELDS = new HashSet<>(Arrays.asList("macAddress", "SSID",
            "capability", "password", "latitude", "longitude", "countryName", "localityName",
            "subLocalityName", "adminArea", "subAdminArea"));

    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return !SHARED_FIELDS.contains(f.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * A task, not yet run, that downloads the networks known near the location and stores them as
     * uploaded. A stored row keeps its blocked flag and its password; a password shared here that
     * differs from the server's stays pending upload. Its result is the number of networks stored.
     */
    public static CallableTask downloadWifiDetails(final Location location) {
        return new CallableTask(new Callable() {
            @Override
            public Object call() throws Exception {
                String url = BaseApplication.getAppContext().getString(R.string.heroku_end_point,
                        "getWifi?lat=" + location.getLatitude() + "&lng=" + location.getLongitude());
                WifiModel[] wifiModels = GSON.fromJson(
                        HttpUtility.readMultipleLinesRespone(HttpUtility.sendGetRequest(url)), WifiModel[].class);
                for (WifiModel wifiModel : wifiModels) {
                    wifiModel.setUploadedOnServer(true);
                    // insert() takes what the server does not send (blocked, favourite) from the
                    // stored row.
                    WifiModel stored = WifiModel.load(wifiModel.getMacAddress());
                    if (stored != null && StringUtils.isNonEmpty(stored.getPassword())
                            && !stored.getPassword().equals(wifiModel.getPassword())) {
                        wifiModel.setPassword(stored.getPassword());
                        wifiModel.setUploadedOnServer(stored.getUploadedOnServer());
                    }
                    wifiModel.insert();
                }
                return wifiModels.length;
            }
        });
    }

    /**
     * Uploads, on a thread of its own, the given networks that have a location, with their place
     * names looked up where missing, then stores them as uploaded. Failures leave them pending.
     */
    public static void uploadWifiDetailsToServer(List<WifiModel> wifiModels) {
        final List<WifiModel> located = new ArrayList<>();
        for (WifiModel wifiModel : wifiModels) {
            if (wifiModel.getLatitude() != null && wifiModel.getLongitude() != null) {
                located.add(wifiModel);
            }
        }
        if (located.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (WifiModel wifiModel : located) {
                        if (wifiModel.getCountryName() == null) {
                            setPlace(wifiModel);
                        }
                    }
                    String url = BaseApplication.getAppContext().getString(R.string.heroku_end_point, "uploadWifi");
                    HttpUtility.readMultipleLinesRespone(HttpUtility.sendPostRequest(url, GSON.toJson(located)));
                    for (WifiModel wifiModel : located) {
                        wifiModel.setUploadedOnServer(true);
                        wifiModel.insert();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void setPlace(WifiModel wifiModel) {
        try {
            Address address = AddressManager.getAddressFromLatLong(wifiModel.getLatitude(), wifiModel.getLongitude());
            wifiModel.setCountryName(address.getCountryName());
            wifiModel.setAdminArea(address.getAdminArea());
            wifiModel.setSubAdminArea(address.getSubAdminArea());
            wifiModel.setLocalityName(address.getLocality());
            wifiModel.setSubLocalityName(address.getSubLocality());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

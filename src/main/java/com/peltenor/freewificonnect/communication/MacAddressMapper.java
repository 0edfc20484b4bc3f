package com.peltenor.freewificonnect.communication;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.HttpUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the vendors of MAC addresses on the MAC-vendor server (R.string.mac_vendor_end_point).
 */
public class MacAddressMapper {

    /**
     * Upper-case MAC -> vendor name for the MACs whose vendor is known; never null, empty when the
     * server cannot be reached. Runs network I/O, so call it off the main thread.
     */
    public static Map<String, String> getMacAddressMap(ArrayList<String> macAddresses) {
        Map<String, String> macToVendor = new HashMap<>();
        ArrayList<String> macs = new ArrayList<>();
        for (String mac : macAddresses) {
            if (mac != null) {
                macs.add(mac.toUpperCase());
            }
        }
        if (macs.isEmpty()) {
            return macToVendor;
        }
        try {
            String url = BaseApplication.getAppContext().getString(R.string.mac_vendor_end_point);
            String response = HttpUtility.readMultipleLinesRespone(HttpUtility.sendPostRequest(url, new Gson().toJson(macs)));
            JsonObject json = new JsonParser().parse(response).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                macToVendor.put(entry.getKey().toUpperCase(), entry.getValue().getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macToVendor;
    }
}

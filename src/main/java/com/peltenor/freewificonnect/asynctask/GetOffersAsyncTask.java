/*
 * Fetches offers for a country from a remote endpoint and parses the JSON array with Gson. It
 * returns only offers whose app is not installed on the device, at most one per app id. The
 * country code is the first execute argument. A null result means the response was blank or the
 * request, the parsing or a lookup threw.
 */
package com.peltenor.freewificonnect.asynctask;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.HttpUtility;
import com.peltenor.freewificonnect.model.yamobi.OfferData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class GetOffersAsyncTask extends AsyncTask<String, Void, List<OfferData>> {


    @Override
    protected List<OfferData> doInBackground(String... params) {
        PackageManager pm = BaseApplication.getAppContext().getPackageManager();
        try {
            // The first argument is added as the countryCode query value of the path, which is
            // formatted into the endpoint string resource.
            String urlString = BaseApplication.getAppContext().getString(R.string.heroku_end_point, "getOffers?countryCode=" + params[0]);

            String jsonStr = HttpUtility.readMultipleLinesRespone(HttpUtility.sendGetRequest(urlString));
            if (!jsonStr.trim().isEmpty()) {
                Log.d("GetOffersAsyncTask", jsonStr);
                Map<Integer, OfferData> offerDataMap = new Hashtable<>();
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(jsonStr).getAsJsonArray();


                for (JsonElement jsonElement : array) {
                    Gson gson = new Gson();
                    OfferData offerData = gson.fromJson(jsonElement, OfferData.class);
                    try {
                        // getPackageInfo throws NameNotFoundException when the package is absent.
                        // The offer is therefore only considered in the catch branch, and offers
                        // for installed apps fall through and are dropped.
                        pm.getPackageInfo(offerData.getPackageName(), PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Only offers for apps that are not installed; keep the best payout per app id
                        OfferData mapOffer = offerDataMap.get(offerData.getAppId());
                        if (mapOffer != null) {
                            float currentPayout = mapOffer.getPayout();
                            // The comparison is strictly greater. With payouts 1.5 and then 2.0
                            // for one app id, the 2.0 offer replaces the first one, while a later
                            // offer with an equal payout leaves the earlier one in place.
                            if (offerData.getPayout() > currentPayout) {
                                offerDataMap.put(offerData.getAppId(), offerData);
                            }
                        } else {
                            offerDataMap.put(offerData.getAppId(), offerData);
                        }
                    }
                }
                // Hashtable values come back in no defined order, so callers get the surviving
                // offers unsorted.
                return new ArrayList<>(offerDataMap.values());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

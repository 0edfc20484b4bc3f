/*
 * Fetches the current free and pro version numbers from the remote getVersion endpoint and returns
 * them as a VersionModel. It returns null if the request fails, the response is blank or the JSON
 * lacks either integer field.
 */
package com.peltenor.freewificonnect.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.HttpUtility;
import com.peltenor.freewificonnect.model.VersionModel;

public class GetVersionAsyncTask extends AsyncTask<String, Void, VersionModel> {


    @Override
    protected VersionModel doInBackground(String... params) {
        try {
            String urlString = BaseApplication.getAppContext().getString(R.string.heroku_end_point, "getVersion");
            String jsonStr = HttpUtility.readMultipleLinesRespone(HttpUtility.sendGetRequest(urlString));
            if (!jsonStr.trim().isEmpty()) {
                Log.d("GetVersionAsyncTask", jsonStr);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(jsonStr).getAsJsonObject();

                VersionModel model = new VersionModel();
                // Both keys must be present and hold integers. A missing key makes get return null
                // and the next call throw, and the catch turns that into a null result.
                model.setVersionFree(jsonObject.get("VersionFree").getAsInt());
                model.setVersionPro(jsonObject.get("VersionPro").getAsInt());

                return model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

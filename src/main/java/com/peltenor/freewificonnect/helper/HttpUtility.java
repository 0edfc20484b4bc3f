package com.peltenor.freewificonnect.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection calls to the app's servers.
 */
public class HttpUtility {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Opens a GET connection; the request is sent when the response is read.
     */
    public static HttpURLConnection sendGetRequest(String requestURL) throws IOException {
        HttpURLConnection httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setConnectTimeout(TIMEOUT_MS);
        httpConn.setReadTimeout(TIMEOUT_MS);
        return httpConn;
    }

    /**
     * Sends json as the body of a POST and returns the connection to read the response from.
     */
    public static HttpURLConnection sendPostRequest(String requestURL, String json) throws IOException {
        HttpURLConnection httpConn = sendGetRequest(requestURL);
        httpConn.setRequestMethod("POST");
        httpConn.setDoOutput(true);
        httpConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = httpConn.getOutputStream();
        try {
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return httpConn;
    }

    /**
     * The whole response body, lines joined with '\n'; "" for an empty body. An error status
     * throws an IOException.
     */
    public static String readMultipleLinesRespone(HttpURLConnection httpConn) throws IOException {
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (response.length() > 0) {
                    response.append('\n');
                }
                response.append(line);
            }
        } finally {
            reader.close();
            httpConn.disconnect();
        }
        return response.toString();
    }
}

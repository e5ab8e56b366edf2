/*
 * Sends form-encoded POST requests and builds request signs for the platform code. The public post
 * method starts a thread that runs the blocking private post, which returns the reply body or null
 * on any failure. The result is then handed to the callback on the activity's main thread. getSign
 * works on the same kind of parameter map and uses the app key from HYGameAppInfo.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.util.Log;

import com.nordevik.interfaces.HYGameWebResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class HYGameWebApi {
    private static final String Verify_Box_Login_Url = "https://sdkapi.example/Box/verifyBoxLoginCode";
    private static final HYGameWebApi api = new HYGameWebApi();

    public static HYGameWebApi getInstance() {
        return api;
    }

    /** Posts map form-encoded to url off the main thread; cb gets the reply body on the main thread, or null. */
    public void nordevikDoPostAction(Activity activity, String url, Map<String, String> map, HYGameWebResult cb) {
        // A new thread is started for each call, with no pool or queue, so replies may come back
        // in a different order from their requests.
        new Thread(() -> {
            String res = post(url, map);
            // A null res reaches cb as well, so every callback needs a null branch.
            activity.runOnUiThread(() -> cb.result(res));
        }).start();
    }

    public void verifyBoxLoginCode(Activity activity, Map<String, String> map, HYGameWebResult cb) {
        nordevikDoPostAction(activity, Verify_Box_Login_Url, map, cb);
    }

    /** Signs with the app key by the rule of HYGameBoxCtrl's upload sign. */
    public String getSign(Activity activity, Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts the keys and leaves the caller's map as it was. For example,
        // {type=1, action=2, user_id=, sign=old} gives action=2&type=1, followed by &secret= and
        // the app key.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            String value = entry.getValue();
            if (!"sign".equals(entry.getKey()) && value != null && !value.isEmpty()) {
                sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(value);
            }
        }
        // When no pairs are left, the signed string begins with &secret=.
        return HYGameMD5.lowerCaseMd5(sb.append("&secret=").append(HYGameAppInfo.getAppKey(activity)).toString());
    }

    private static String post(String url, Map<String, String> map) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Null values are left out, but empty values are sent as key= with nothing after
                // it.
                if (entry.getValue() != null) {
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for every read; a timeout lands in the catch and
            // gives null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, even another 2xx code, gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("HYGameWebApi", url + " answered " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.w("HYGameWebApi", url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // This runs on every path, including the early null returns.
                conn.disconnect();
            }
        }
    }
}

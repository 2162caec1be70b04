/*
 * init stores the app settings in SDKConfiguration, builds the configuration URL and fetches it on
 * a new thread. It then runs apply on the main thread and reports the outcome to the optional
 * listener. apply refills the position map and initialises each listed platform that has an init
 * api. getAdPosition serves the ad classes from that map, which stays empty until a reply has been
 * applied.
 */
package com.elvatix.adunion;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.elvatix.adunion.core.SDKConfiguration;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.mads.initialize.InitializeFactory;
import com.elvatix.adunion.mads.initialize.api.IInitializeSdkApi;
import com.elvatix.library.util.HandlerUtils;
import com.elvatix.library.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of the ad union: fetches the app's ad configuration from the ad server at
 * SDKConfiguration.ip, initialises its platforms and keeps its positions for the ad classes.
 */
public class AdUnionSDK {

    private static final String TAG = "AdUnionSDK";

    /**
     * Keyed by positionId. It is filled on the main thread and read by the ad classes.
     */
    private static final Map<String, AdPosition> sPositions = new ConcurrentHashMap<>();

    public static void init(Activity activity, final String appId, boolean isTest, final OnAuInitListener listener) {
        // The application context, not the activity, is stored and passed on to the platform
        // inits.
        final Context context = activity.getApplicationContext();
        SDKConfiguration.initApplicationContext(context);
        SDKConfiguration.setAppId(appId);
        SDKConfiguration.setDebug(isTest);
        final String url = Uri.parse("http://" + SDKConfiguration.ip + "/config").buildUpon()
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("packageName", SDKConfiguration.getPackageName())
                .appendQueryParameter("sdkVersion", SDKConfiguration.getSDKVersion())
                .appendQueryParameter("env", SDKConfiguration.getEnv())
                .build().toString();
        // Each call to init starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    body = get(url);
                } catch (Exception e) {
                    // Non-200 replies also end here, as "network error: HTTP 500" for example.
                    error = "network error: " + e.getMessage();
                }
                final String response = body;
                final String networkError = error;
                HandlerUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A message of null means success. apply runs here on the main thread, so
                        // the platform inits do too.
                        String message = networkError != null ? networkError : apply(context, response);
                        LogUtils.flog(TAG, "init " + (message == null ? "succeeded" : message));
                        // The log line is written even when no listener is given.
                        if (listener == null) {
                            return;
                        }
                        if (message == null) {
                            listener.onSucceed();
                        } else {
                            listener.onFailed(message);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The position of the app's configuration, or null when the configuration has none of that id.
     */
    static AdPosition getAdPosition(String positionId) {
        // ConcurrentHashMap.get throws on a null key, so a null id is answered with null first.
        return positionId == null ? null : sPositions.get(positionId);
    }

    /**
     * Takes in the server's answer; returns null on success, else the failure message.
     */
    private static String apply(Context context, String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The reply's code must be 0; a missing code reads as -1 and is refused with the
            // server's message or a default text.
            if (json.optInt("code", -1) != 0) {
                return json.optString("message", "ad configuration refused");
            }
            // A missing "data" object throws, which turns into "bad ad configuration".
            JSONObject data = json.getJSONObject("data");
            // Cleared only once the code and data have passed, so a refused reply keeps the old
            // positions. A parse error further down leaves the map partly filled.
            sPositions.clear();
            JSONArray positions = data.optJSONArray("positions");
            // A missing array is treated as empty.
            for (int i = 0; positions != null && i < positions.length(); i++) {
                JSONObject item = positions.getJSONObject(i);
                AdPosition position = new AdPosition();
                position.positionId = item.getString("positionId");
                position.platformName = item.getString("platformName");
                position.placementId = item.optString("placementId");
                // unionKey falls back to the position id.
                position.unionKey = item.optString("unionKey", position.positionId);
                // With a duplicate positionId, the later entry replaces the earlier one.
                sPositions.put(position.positionId, position);
            }
            JSONArray platforms = data.optJSONArray("platforms");
            for (int i = 0; platforms != null && i < platforms.length(); i++) {
                JSONObject item = platforms.getJSONObject(i);
                PlatformData platform = new PlatformData();
                platform.name = item.getString("name");
                platform.appId = item.optString("appId");
                platform.appSecret = item.optString("appSecret");
                // A platform with no init api is skipped without any message.
                IInitializeSdkApi api = InitializeFactory.getInstance().createApi(platform);
                if (api != null) {
                    api.init(context, platform);
                }
            }
            return null;
        } catch (Exception e) {
            return "bad ad configuration: " + e.getMessage();
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 fails the fetch, so redirect statuses that are not
            // followed fail too.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

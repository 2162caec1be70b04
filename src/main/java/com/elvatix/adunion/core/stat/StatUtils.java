/*
 * Reports an ad event without making the caller wait for the network. Each of the three public
 * methods passes only its event name to send. send builds the stat URL on the caller's thread and
 * issues the request on a new daemon thread. A failed request is only logged.
 */
package com.elvatix.adunion.core.stat;

import android.net.Uri;

import com.elvatix.adunion.core.SDKConfiguration;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.library.util.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports ad events (request, show, click) of a position to the ad server at SDKConfiguration.ip.
 * The ad type is "1" banner, "3" interstitial, "5" reward video.
 */
public class StatUtils {

    private static final String TAG = "StatUtils";

    public static void statAdRequestEvent(AdPosition adPosition, String adType) {
        send("request", adPosition, adType);
    }

    public static void statAdShowEvent(AdPosition adPosition, String adType) {
        send("show", adPosition, adType);
    }

    public static void statAdClickEvent(AdPosition adPosition, String adType) {
        send("click", adPosition, adType);
    }

    private static void send(String event, AdPosition adPosition, String adType) {
        // appendQueryParameter encodes each value. For example, event "show", position "p1",
        // platform "3" and type "5" give
        // /stat?event=show&appId=…&positionId=p1&platform=3&adType=5.
        final String url = Uri.parse("http://" + SDKConfiguration.ip + "/stat").buildUpon()
                .appendQueryParameter("event", event)
                .appendQueryParameter("appId", SDKConfiguration.getAppId())
                .appendQueryParameter("positionId", adPosition.positionId)
                .appendQueryParameter("platform", adPosition.platformName)
                .appendQueryParameter("adType", adType)
                .build().toString();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Asking for the response code is what sends the GET. The body is never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    LogUtils.e(TAG, "stat failed, " + e.getMessage());
                }
            }
        });
        // The thread is a daemon, so a pending stat never keeps the process's JVM alive. The two
        // 10 s timeouts bound each attempt.
        thread.setDaemon(true);
        thread.start();
    }
}

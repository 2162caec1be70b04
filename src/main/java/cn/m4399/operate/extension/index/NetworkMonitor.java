/*
 * Keeps one connectivity receiver per activity in a static map. register replaces any earlier
 * receiver of that activity and unregister removes it, so each register needs an unregister before
 * the activity goes away.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.m4399.operate.support.SdkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a listener the network type ("wifi", "mobile", "none") each time the connection changes,
 * while an activity keeps it registered.
 */
public class NetworkMonitor {
    public interface NetworkListener {
        void onNetworkChanged(String type);
    }

    /**
     * Holds the activities themselves, which stay referenced until they are unregistered.
     */
    private static final Map<Activity, BroadcastReceiver> receivers = new HashMap<>();

    public static void register(Activity activity, final NetworkListener listener) {
        if (activity == null) {
            return;
        }
        // Unregistering first prevents an earlier receiver from staying registered with no way to
        // remove it.
        unregister(activity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast only triggers the call; the type is read from SdkInfo at that
                // moment.
                listener.onNetworkChanged(SdkInfo.getNetworkType());
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receivers.put(activity, receiver);
    }

    public static void unregister(Activity activity) {
        BroadcastReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
}

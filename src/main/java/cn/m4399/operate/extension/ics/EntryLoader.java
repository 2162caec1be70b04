package cn.m4399.operate.extension.ics;

import android.app.Activity;

import cn.m4399.operate.InfoData;
import cn.m4399.operate.provider.ComplaintProvider;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

import org.json.JSONObject;

/**
 * Loads the entry of one of the game's service pages (for example "complaintAdd"): its title
 * and address, as the platform gives them for the current user.
 */
public class EntryLoader {
    public static class Entry {
        public String title;
        public String url;
    }

    public static void load(Activity activity, String key, final Callback<Entry> callback) {
        new ComplaintProvider().fetchGameUrl(key, new Callback<InfoData>() {
            @Override
            public void onResult(AlResult<InfoData> result) {
                // On failure the callback still runs, with the failure's result and a null entry.
                Entry entry = null;
                if (result.success()) {
                    JSONObject json = result.data().getJson();
                    entry = new Entry();
                    // optString gives "" for a missing title or url, never null.
                    entry.title = json.optString("title");
                    entry.url = json.optString("url");
                }
                callback.onResult(new AlResult<>(result, entry));
            }
        });
    }
}

/*
 * Each of() call opens a new wrapper over the named private preferences file; strings are read
 * straight from it, while writes wait in one editor until commit.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.support.AppConfig;

/**
 * A named preferences file: edits are gathered by put and written by commit.
 */
public class HistoryStore {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private HistoryStore(String name) {
        prefs = AppConfig.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static HistoryStore of(String name) {
        return new HistoryStore(name);
    }

    /**
     * Reads the stored file only, so values put but not yet committed are not seen.
     */
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public HistoryStore put(String key, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString(key, value);
        return this;
    }

    public void commit() {
        if (editor != null) {
            // Editor.commit writes synchronously; dropping the editor makes the next put start a
            // new batch.
            editor.commit();
            editor = null;
        }
    }
}

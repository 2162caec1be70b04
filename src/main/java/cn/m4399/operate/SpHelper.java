/*
 * Wraps SharedPreferences, mostly the "ssoconfigs" file, passing every key through
 * KeyEncoder.encode on both read and write, so stored names differ from the keys callers use. init
 * must run first to capture the context; every other method reads it and throws a
 * NullPointerException before that. Direct puts and removes commit synchronously, while SpEditor
 * batches changes for a single commit or apply.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SpHelper {
    /**
     * Holds the application context, so the static field keeps no Activity alive.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 在"ssoconfigs"中
     * @param key 键，存储前会被转换
     * @param defValue 默认值
     * @return 返回 key 对应的值
     */
    public static String getString(String key, String defValue) {
        SharedPreferences sp = appContext.getSharedPreferences("ssoconfigs",
                Context.MODE_PRIVATE);
        // A key stored under another type makes SharedPreferences throw ClassCastException here.
        return sp.getString(KeyEncoder.encode(key), defValue);
    }

    /**
     * 在"ssoconfigs"中
     * @param key 键，存储前会被转换
     * @param defValue 默认值
     * @return 返回 key 对应的值
     */
    public static int getInt(String key, int defValue) {
        SharedPreferences sp = appContext.getSharedPreferences("ssoconfigs",
                Context.MODE_PRIVATE);
        return sp.getInt(KeyEncoder.encode(key), defValue);
    }

    /**
     * Edits a named file instead of "ssoconfigs"; keys are still encoded.
     */
    public static SpEditor edit(String fileName) {
        SharedPreferences sp = appContext.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return new SpEditor(sp.edit());
    }

    public static int getInt(String fileName, String key, int defValue) {
        SharedPreferences sp = appContext.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getInt(KeyEncoder.encode(key), defValue);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences sp = appContext.getSharedPreferences("ssoconfigs",
                Context.MODE_PRIVATE);
        return sp.getLong(KeyEncoder.encode(key), defValue);
    }

    public static long getLong(String fileName, String key, long defValue) {
        SharedPreferences sp = appContext.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getLong(KeyEncoder.encode(key), defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = appContext.getSharedPreferences("ssoconfigs",
                Context.MODE_PRIVATE);
        // commit writes to disk on the calling thread before returning.
        sp.edit().putString(KeyEncoder.encode(key), value).commit();
    }

    public static void putAll(Map<String, Object> map) {
        // A null or empty map writes nothing.
        if(map == null || map.isEmpty())return;
        SharedPreferences.Editor editor = appContext.getSharedPreferences("ssoconfigs",
                Context.MODE_PRIVATE).edit();
        Object obj;
        for(String key : map.keySet()){
            obj = map.get(key);
            key = KeyEncoder.encode(key);
            // Values of other types and null values are skipped silently; e.g. {a: "x", b: 2.5}
            // stores only a.
            if(obj instanceof String){
                editor.putString(key, (String)obj);
            }else if(obj instanceof Integer){
                editor.putInt(key, (Integer)obj);
            }else if(obj instanceof Long){
                editor.putLong(key, (Long)obj);
            }else if(obj instanceof Boolean){
                editor.putBoolean(key, (Boolean)obj);
            }
        }
        // All accepted entries land in a single commit.
        editor.commit();
    }

    public static String getString(String fileName, String key, String defValue) {
        SharedPreferences sp = appContext.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getString(KeyEncoder.encode(key), defValue);
    }

    public static void remove(String key) {
        SharedPreferences sp = appContext.getSharedPreferences("ssoconfigs",
                Context.MODE_PRIVATE);
        sp.edit().remove(KeyEncoder.encode(key)).commit();
    }

    public static SpEditor edit() {
        SharedPreferences sp = appContext.getSharedPreferences("ssoconfigs",
                Context.MODE_PRIVATE);
        return new SpEditor(sp.edit());
    }

    /**
     * Edits go nowhere until commit or apply is called.
     */
    public static class SpEditor {
        private final SharedPreferences.Editor editor;

        SpEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void putString(String key, String value) {
            editor.putString(KeyEncoder.encode(key), value);
        }

        public void commit() {
            editor.commit();
        }

        public void clear() {
            // On commit or apply, SharedPreferences performs clear before any puts in the same
            // batch, whatever the call order.
            editor.clear();
        }

        public void putLong(String key, long value) {
            editor.putLong(KeyEncoder.encode(key), value);
        }

        public void putInt(String key, int value) {
            editor.putInt(KeyEncoder.encode(key), value);
        }

        /**
         * apply updates memory at once and writes to disk in the background, unlike commit.
         */
        public void apply() {
            editor.apply();
        }

        public void remove(String key) {
            editor.remove(KeyEncoder.encode(key));
        }
    }
}

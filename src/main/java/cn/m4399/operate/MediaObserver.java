package cn.m4399.operate;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import cn.m4399.operate.support.AppConfig;

/**
 * Watches an image collection of the media store; when a screenshot is added to it, tells the
 * handler (message 2002, its path under "CAPTURE_SCREEN_PATH_KEY").
 */
class MediaObserver extends ContentObserver {
    /**
     * DATE_ADDED is in seconds, so this is a ten-second window.
     */
    private static final long RECENT_SECONDS = 10;
    private final Uri collection;
    private final Handler handler;

    MediaObserver(Uri collection, Handler handler) {
        // Change callbacks arrive on the handler's thread, the same one that gets message 2002.
        super(handler);
        this.collection = collection;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Routes the old callback through the same check, so both system paths behave alike.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Each change checks the newest image again. A screenshot that fires several changes
        // within the window is reported each time.
        String path = latestScreenshot();
        if (path != null) {
            Message msg = handler.obtainMessage(2002);
            Bundle data = new Bundle();
            data.putString("CAPTURE_SCREEN_PATH_KEY", path);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * The newest image of the collection, when it was added just now and its path names it a
     * screenshot.
     */
    private String latestScreenshot() {
        String[] columns = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        try (Cursor c = AppConfig.getContext().getContentResolver().query(collection, columns, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            String path = c.getString(0);
            long added = c.getLong(1);
            // Now 1008000 ms and added 1000 s: 1008 - 1000 = 8, which is within 10, so it counts
            // as recent.
            boolean recent = System.currentTimeMillis() / 1000 - added <= RECENT_SECONDS;
            // Case-insensitive match on "screenshot" anywhere in the path.
            return recent && path != null && path.toLowerCase().contains("screenshot") ? path : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}

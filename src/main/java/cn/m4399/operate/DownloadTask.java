package cn.m4399.operate;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.network.HttpClient;

/**
 * The download of one file into the SDK's folder, and its status: {@link #STATUS_INSTALLED} when
 * the package it brings is already installed, else the status codes of Android's download manager.
 */
public class DownloadTask {
    /**
     * Zero is not a download manager code (theirs are 1, 2, 4, 8, 16), so it cannot be mistaken
     * for a download's state.
     */
    public static final int STATUS_INSTALLED = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /**
     * The status of each download of this process, by URL.
     */
    private static final Map<String, Integer> STATES = new ConcurrentHashMap<>();

    private final String url;
    private final String packageName;

    DownloadTask(String url, String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    public String url() {
        return url;
    }

    public String filePath() {
        // The file is named by the URL's last path segment. A URL ending in "/" has none and gets
        // the hex of its hash instead, and URLs ending in the same name share one file.
        String name = Uri.parse(url).getLastPathSegment();
        return AppConfig.getInstance().getStorageDir() + File.separator + "download" + File.separator
                + (name == null || name.isEmpty() ? Integer.toHexString(url.hashCode()) : name);
    }

    public int getStatus() {
        // An installed package outranks any download state, even a running one.
        if (packageName != null && installed(packageName)) {
            return STATUS_INSTALLED;
        }
        Integer state = STATES.get(url);
        if (state != null) {
            return state;
        }
        // Nothing started this run: a file at the path counts as done, since fetch only renames a
        // complete ".part" file to it.
        return new File(filePath()).isFile() ? STATUS_SUCCESSFUL : STATUS_PENDING;
    }

    /**
     * Told of a download's progress and of its end (a status), on the main thread.
     */
    public interface Listener {
        void onProgress(long done, long total);

        void onFinished(int status);
    }

    /**
     * Starts the download off the main thread, unless it is running already.
     */
    public void start() {
        start(null);
    }

    /**
     * As {@link #start()}, telling {@code listener}; a download running already ends it at once
     * with {@link #STATUS_RUNNING}.
     */
    public void start(final Listener listener) {
        Integer state = STATES.get(url);
        if (state != null && state == STATUS_RUNNING) {
            post(listener, STATUS_RUNNING, 0, 0);
            return;
        }
        STATES.put(url, STATUS_RUNNING);
        AppConfig.executor().submit(new Runnable() {
            @Override
            public void run() {
                // The status is stored before posting, so getStatus called from onFinished already
                // sees it.
                int status = fetch(listener) ? STATUS_SUCCESSFUL : STATUS_FAILED;
                STATES.put(url, status);
                post(listener, status, 0, 0);
            }
        });
    }

    /**
     * Hands {@code listener} the end of the download, or with a status of -1 its progress.
     */
    private static void post(final Listener listener, final int status, final long done, final long total) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Progress posts a status of -1 and every end status is at least 0, so the sign
                // tells them apart.
                if (status < 0) {
                    listener.onProgress(done, total);
                } else {
                    listener.onFinished(status);
                }
            }
        });
    }

    /**
     * Fetches the file; a reply shorter than its announced length fails.
     */
    private boolean fetch(Listener listener) {
        File target = new File(filePath());
        // Bytes go to ".part" first, so the final path never holds half a file.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            // A folder that exists or can be made is needed; otherwise the download fails without
            // a request.
            if (!target.getParentFile().isDirectory() && !target.getParentFile().mkdirs()) {
                return false;
            }
            conn = (HttpURLConnection) new URL(HttpClient.target(url)).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // -1 when the server gives no length, which turns off the length check below.
            long total = conn.getContentLengthLong();
            long done = 0;
            long reported = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Each percent once, or each 64 KB when the length is unknown.
                    long step = total > 0 ? done * 100 / total : done >> 16;
                    // With a total of 200000 bytes, step runs 0 to 100 and posts about once every
                    // 2000 bytes. With no length, step becomes 1 at 65536 bytes, 2 at 131072, and
                    // so on.
                    if (step != reported) {
                        reported = step;
                        post(listener, -1, done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A reply of unknown length is taken whole, however long it is.
            if (total >= 0 && done != total) {
                Logger.warn("Download %s got %d of %d bytes", url, done, total);
                part.delete();
                return false;
            }
            // A failed rename fails the download and leaves the ".part" file.
            return part.renameTo(target);
        } catch (IOException e) {
            Logger.warn("Download %s failed: %s", url, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean installed(String packageName) {
        try {
            AppConfig.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

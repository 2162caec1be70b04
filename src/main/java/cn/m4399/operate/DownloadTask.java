package cn.m4399.operate;

import android.content.pm.PackageManager;
import android.net.Uri;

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
        String name = Uri.parse(url).getLastPathSegment();
        return AppConfig.getInstance().getStorageDir() + File.separator + "download" + File.separator
                + (name == null || name.isEmpty() ? Integer.toHexString(url.hashCode()) : name);
    }

    public int getStatus() {
        if (packageName != null && installed(packageName)) {
            return STATUS_INSTALLED;
        }
        Integer state = STATES.get(url);
        if (state != null) {
            return state;
        }
        return new File(filePath()).isFile() ? STATUS_SUCCESSFUL : STATUS_PENDING;
    }

    /**
     * Starts the download off the main thread, unless it is running already.
     */
    public void start() {
        Integer state = STATES.get(url);
        if (state != null && state == STATUS_RUNNING) {
            return;
        }
        STATES.put(url, STATUS_RUNNING);
        AppConfig.executor().submit(new Runnable() {
            @Override
            public void run() {
                STATES.put(url, fetch() ? STATUS_SUCCESSFUL : STATUS_FAILED);
            }
        });
    }

    private boolean fetch() {
        File target = new File(filePath());
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            if (!target.getParentFile().isDirectory() && !target.getParentFile().mkdirs()) {
                return false;
            }
            conn = (HttpURLConnection) new URL(HttpClient.target(url)).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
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

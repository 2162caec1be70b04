package cn.m4399.operate;

import android.webkit.DownloadListener;

import java.io.File;

import cn.m4399.operate.support.FileUtils;

/**
 * Downloads files that pages or the SDK ask for. What is done with a request depends on its
 * task's status ({@link #handleTask}); a subclass decides it its own way.
 */
public class DownloadManager implements DownloadListener {

    /**
     * The task of {@code url}, which brings the package {@code packageName} (null when unknown).
     */
    public static DownloadTask query(String url, String packageName) {
        // Builds a new task on every call; what has happened to the url before shows only through
        // its status.
        return new DownloadTask(url, packageName);
    }

    public void download(String url) {
        download(url, null);
    }

    public void download(String url, String packageName) {
        handleTask(query(url, packageName));
    }

    /**
     * Starts the task unless it runs already, its package is installed or its file is there.
     */
    protected void handleTask(DownloadTask task) {
        int status = task.getStatus();
        // A running or installed task is left alone, so a second request does not start a second
        // download.
        if (status == DownloadTask.STATUS_RUNNING || status == DownloadTask.STATUS_INSTALLED) {
            return;
        }
        // A finished download whose file is still there is installed. If the file is gone, the
        // task starts again.
        if (status == DownloadTask.STATUS_SUCCESSFUL && new File(task.filePath()).isFile()) {
            FileUtils.installApk(task.filePath());
            return;
        }
        task.start();
    }

    /**
     * A web view asks to download {@code url}.
     */
    public void onDownloadRequested(String url) {
        download(url);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // Only the url is used; the type, size and headers are not read.
        onDownloadRequested(url);
    }
}

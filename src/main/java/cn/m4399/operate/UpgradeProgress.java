package cn.m4399.operate;

/**
 * Progress of an upgrade check, download or install; onFinished ends each of them.
 * The check ends with the platform's code (200 when it answered), a download or install with a
 * status of {@link DownloadTask} ({@link DownloadTask#STATUS_SUCCESSFUL} when the file is there or
 * was handed to the system installer; its message is then the file's path).
 */
public interface UpgradeProgress<T> {
    /**
     * Called once at the end of each check, download or install.
     */
    void onFinished(int code, String message, T result);

    /**
     * Bytes of a download received so far, of {@code total} (-1 when the server does not say).
     */
    default void onProgress(long current, long total) {
    }
}

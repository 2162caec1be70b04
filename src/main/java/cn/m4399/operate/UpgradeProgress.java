package cn.m4399.operate;

/**
 * Progress of an upgrade check, download or install; onFinished ends each of them.
 */
public interface UpgradeProgress<T> {
    void onFinished(int code, String message, T result);
}

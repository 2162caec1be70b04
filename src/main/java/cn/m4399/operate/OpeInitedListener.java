package cn.m4399.operate;

/**
 * Told once the SDK's init has finished.
 */
public interface OpeInitedListener {
    /**
     * Takes no arguments, so init success or failure is not reported here.
     */
    void onInitFinished();
}

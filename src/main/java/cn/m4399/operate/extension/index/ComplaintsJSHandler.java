package cn.m4399.operate.extension.index;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The bridge a complaint page calls ("CommitComplaintsSuccess.onCommitSuccess()") once the
 * complaint is committed; the listener runs on the main thread.
 */
public class ComplaintsJSHandler {
    public interface Listener {
        void onCommitSuccess();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onCommitSuccess() {
        // JavaScript calls arrive off the main thread, so the listener call is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so one set or cleared in between
                // applies.
                if (listener != null) {
                    listener.onCommitSuccess();
                }
            }
        });
    }
}

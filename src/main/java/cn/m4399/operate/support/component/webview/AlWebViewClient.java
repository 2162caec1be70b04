/*
 * Watches each page load of an AlWebView: a page start arms a 30-second timer, a finished page
 * disarms it, and main-frame errors are reported to the wrapper's error listener after the page is
 * replaced with about:blank. Navigation is routed in order to an SMS intent, an .apk download, the
 * interceptors and the default behaviour. An interceptor match stops the load and drops the timer
 * for the rest of this client's life, while the handled flag set from the interceptor decides
 * whether later URLs are tried again. The shared currentUrl and TimeoutTask.url let a late timer
 * tell whether its page is still loading.
 */
package cn.m4399.operate.support.component.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.DownloadManager;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.SdkInfo;

/**
 * Customize two key-listener to AlWebView: Load error and Timeout. Make webview error handle
 * easier to use.
 */
public class AlWebViewClient extends WebViewClient {
    private AlWebView alWebView;
    private Context context;
    private WebInterceptor[] interceptors;
    /**
     * True once a matching interceptor's handle returned true; interceptUrl then skips every
     * interceptor until setInterceptors resets it.
     */
    private boolean handled;

    /**
     * Url of the latest page start; TimeoutTask.run compares against it to ignore stale timers.
     */
    private String currentUrl;
    /**
     * Set to null once an interceptor matches or on release; every use checks for null.
     */
    private TimeoutTask timeoutTask;

    protected AlWebViewClient(Context context, AlWebView alWebView) {
        this.alWebView = alWebView;
        this.context = context;
        this.timeoutTask = new TimeoutTask();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.e("++++++  onPageFinished: %s", url);
        // Pairs with AlWebView.initSettings, which starts with images off below KitKat.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        if (timeoutTask != null) {
            // An empty url makes any pending timer return without reporting.
            timeoutTask.url = "";
        }
        view.requestFocus();

        // Drop the history once the entry page has finished loading.
        if (url.equals(alWebView.url)) {
            view.clearHistory();
        }
        if (alWebView.loadListener != null) {
            alWebView.loadListener.onLoaded(alWebView.url, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.e(">>>>>>  onPageStarted : %s", url);
        // Set before interception so a pending timer for an earlier page sees that it is stale.
        currentUrl = url;
        // An intercepted page starts no timer, since interceptUrl has already dropped it.
        if (interceptUrl(view, url)) {
            return;
        }
        // Start watching for timeout.
        if (timeoutTask != null) {
            timeoutTask.start(url);
        }
    }

    // @formatter:off
    // ------------------ Error Notifications ------------------
    // @formater:on

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Below API 23 only this overload reports errors; from API 23 the request overload does,
        // so one error is not reported twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        Logger.e("======  onReceivedError: %s, %s", description, failingUrl);
        if (interceptUrl(view, failingUrl)) {
            return;
        }

        // Error occurred. Notify to user.
        if (alWebView.listener != null) {
            // Without a listener nothing is done and the WebView keeps its own error page.
            view.loadUrl(AlWebView.BLANK_URL);
            alWebView.listener.onError(failingUrl, errorMessage(description));
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String errorUrl = request.getUrl().toString();
        String description = error.getDescription().toString();
        Logger.e("======  onReceivedError: %s, %s", description, errorUrl);
        if (interceptUrl(view, errorUrl)) {
            return;
        }
        // Errors of sub-resources (images, scripts, frames) and the following errors are not reported.
        if (!request.isForMainFrame()) {
            return;
        }
        // Descriptions are compared exactly, so only these four strings are dropped while other
        // main-frame errors reach the listener.
        if (description.equals("net::ERR_FAILED")) {
            return;
        }

        if (description.equals("net::ERR_NAME_NOT_RESOLVED")) {
            return;
        }

        if (description.equals("net::ERR_CONNECTION_ABORTED")) {
            return;
        }

        if (description.equals("net::ERR_UNKNOWN_URL_SCHEME")) {
            return;
        }

        // Error occurred. Notify to user.
        if (alWebView.listener != null) {
            view.loadUrl(AlWebView.BLANK_URL);
            alWebView.listener.onError(errorUrl, errorMessage(description));
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        // Only logs; request.getUrl and getRequestHeaders need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.e("======  onReceivedHttpError: %s,, %s, %s", request.getUrl(),
                    request.getRequestHeaders(), errorResponse.getStatusCode());
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        // Leave the SSL error to the platform when configured; otherwise the load is refused and
        // the user told why.
        if (AppConfig.get().skipSslCheck) {
            super.onReceivedSslError(view, handler, error);
        } else {
            // The dialog's close button has no listener of its own, so pressing it only dismisses
            // the dialog.
            handler.cancel();
            new AlertDialog.Builder(context).setTitle(
                    ResUtils.string("m4399_webview_ssl_error_title"))
                    .setMessage(ResUtils.string("m4399_webview_ssl_error_message"))
                    .setPositiveButton(ResUtils.string("m4399_action_close"), null).create().show();
        }
    }

    // @formatter:off
    // ------------------ Controls ------------------
    // @formater:on

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.e("******  shouldOverrideUrlLoading: %s", url);
        return handleSms(url) || handleApkDownload(view, url) || interceptUrl(view, url)
                || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Same routing as the String overload, using the request's url.
        if (SdkInfo.apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            Logger.e("++++++  shouldOverrideUrlLoading: %s", url);
            return handleSms(url) || handleApkDownload(view, url) || interceptUrl(view, url)
                    || super.shouldOverrideUrlLoading(view, request);
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    private boolean handleSms(String url) {
        // Example: "smsto:12345" also starts with "sms" and splits into "smsto" and "12345",
        // opening an SMS composer for 12345; anything after a second colon is dropped.
        if (url.startsWith("sms") && url.split(":").length >= 2) {
            String number = url.split(":")[1];
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("smsto:" + number));
            ActivityUtils.startActivity(intent);
            return true;
        }
        return false;
    }

    private boolean handleApkDownload(WebView view, String url) {
        // Only a url whose text ends in .apk matches, so app.apk?v=1 loads normally; without a
        // downloader from AlWebView a new DownloadManager is made for this download.
        if (url.endsWith(".apk")) {
            view.stopLoading();
            if (alWebView.downloader != null) {
                alWebView.downloader.download(url);
            } else {
                new DownloadManager().download(url);
            }
            return true;
        }

        return false;
    }

    void setInterceptors(WebInterceptor... interceptors) {
        this.interceptors = interceptors;
        this.handled = false;
    }

    private boolean interceptUrl(WebView view, String url) {
        // Interceptors are tried in array order and the first match wins; true is returned even
        // when handle returns false, so the WebView does not load the url.
        if (interceptors != null && interceptors.length > 0 && !handled) {
            for (WebInterceptor interceptor : interceptors) {
                if (interceptor != null && interceptor.matches(url)) {
                    // Stop loading immediately.
                    view.stopLoading();
                    // Let the interceptor handle the URL on its own.
                    if (timeoutTask != null) {
                        timeoutTask.cancel();
                        // With the timer gone, later pages of this client are never timed out.
                        timeoutTask = null;
                    }
                    handled = interceptor.handle(view, url);
                    return true;
                }
            }
        }

        return false;
    }

    // ------------------ Others ------------------

    // ===================== Task on timeout =====================
    private static final long TIMEOUT_MS = 30 * 1000;

    /**
     * One instance per client, posted to the main looper and reused for every page.
     */
    private class TimeoutTask implements Runnable {
        private String url;
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Runs 30 seconds after start and reports only if its url is non-empty and still the
         * current page; e.g. after start("a") and onPageFinished("a") the url is empty and nothing
         * happens.
         */
        @Override
        public void run() {
            // The timeout is triggered by the page which is being in loading.
            if (TextUtils.isEmpty(url) || !url.equals(currentUrl)) {
                return;
            }
            // Cancel the loading directly.
            if (AlWebViewClient.this.alWebView.listener != null) {
                // Without a listener the load is left running and nothing is reported.
                AlWebViewClient.this.alWebView.stopLoading();
                AlWebViewClient.this.alWebView.listener.onError(url,
                        ResUtils.getString(ResUtils.string("m4399_network_error_timeout")));
            }
        }

        void cancel() {
            this.url = "";
            // Removes every pending post on this handler, which only ever holds this task.
            handler.removeCallbacksAndMessages(null);
        }

        void start(String url) {
            // Removing the earlier post first leaves only the newest page's timer pending.
            handler.removeCallbacks(AlWebViewClient.this.timeoutTask);
            AlWebViewClient.this.timeoutTask.url = url;
            handler.postDelayed(AlWebViewClient.this.timeoutTask, TIMEOUT_MS);
        }
    }

    // ------------------ Others ------------------

    void release() {
        // Cancelling the timer keeps it from firing after the wrapper reference is cleared.
        interceptors = null;

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        alWebView = null;
        context = null;
    }

    /**
     * The connection check comes first; otherwise the upper-cased description picks the text, e.g.
     * net::ERR_TIMED_OUT contains TIMED_OUT and maps to the timeout message, and
     * net::ERR_INTERNET_DISCONNECTED maps to the no-connection message.
     */
    private String errorMessage(String description) {
        if (!NetworkUtils.isConnected()) {
            return ResUtils.getString(ResUtils.string("m4399_network_error_no_connection"));
        }

        String desc = description.toUpperCase();
        if (desc.contains("INTERNET_DISCONNECTED")) {
            return ResUtils.getString(ResUtils.string("m4399_network_error_no_connection"));
        } else if (desc.contains("TIMED_OUT")) {
            return ResUtils.getString(ResUtils.string("m4399_network_error_timeout"));
        } else {
            return ResUtils.getString(ResUtils.string("m4399_network_error_normal"));
        }
    }
}

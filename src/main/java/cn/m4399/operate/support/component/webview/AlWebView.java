/*
 * Wraps a platform WebView inflated from a layout, applies fixed settings and the configured
 * user-agent suffix when built, and handles the Back key inside the page while history and network
 * allow. The loading methods record the entry url and error listener in package fields that
 * AlWebViewClient and ProgressClient read to report errors, clear history at the entry page and
 * signal completion. Detaching from the window calls release, which swaps in plain platform
 * clients and drops the listeners; the next intercepted load creates a new AlWebViewClient.
 * ProgressClient feeds the progress bar and treats a page title containing a configured error
 * title as a failed load.
 */
package cn.m4399.operate.support.component.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.m4399.operate.DownloadManager;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.component.progress.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * A Webview encapsulated web-related works for made easier to use.
 */
public class AlWebView extends RelativeLayout {
    public static final String BLANK_URL = "about:blank";

    /**
     * Entry url of the latest intercepted or header load; the client clears history when this page
     * finishes, and canGoBackFrom refuses to go back from it.
     */
    String url;
    private WebView webView;
    /**
     * Read directly by AlWebViewClient and ProgressClient; null after release until a later load
     * sets it.
     */
    ErrorListener listener;
    LoadListener loadListener;

    /**
     * Also read by AlWebViewClient when a link ends in .apk.
     */
    DownloadManager downloader;
    /**
     * Null after release; loadUrlWithInterceptors and loadUrlWithHeaders create a replacement on
     * demand.
     */
    private AlWebViewClient webViewClient;

    public AlWebView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(ResUtils.layout("m4399_ope_support_webview_layout"), this);
        initViews();
    }

    private void initViews() {
        webView = findViewById(ResUtils.id("m4399_native_webview"));
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Back is consumed, and only with history and a connection;
                // returning false lets the event go on to the next handler, such as the hosting
                // activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && webView.canGoBack() && NetworkUtils.isConnected()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webViewClient = new AlWebViewClient(getContext(), this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressClient(this));

        // Settings
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Below KitKat images start off; AlWebViewClient.onPageFinished turns automatic loading on
        // once the first page finishes.
        settings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);

        appendUserAgent(AppConfig.get().userAgent);
    }

    /**
     * Append the given text to the current user agent.
     */
    public void appendUserAgent(String appInfo) {
        // Example: a current agent "A" and appInfo "B" give "A B"; each call appends again, so the
        // same text can be added more than once.
        if (TextUtils.isEmpty(appInfo)) {
            return;
        }
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(TextUtils.isEmpty(ua) ? appInfo : ua + " " + appInfo);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrlAndClearHistory(String url) {
        webView.loadUrl(url);
        // History is cleared 1000 ms after the load call, on the view's thread, dropping whatever
        // entries exist at that moment.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        }, 1000);
    }

    public void allowMediaAutoPlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    public void setTransparentBackground() {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After release, pages loaded through plain loadUrl still work but report no errors,
        // timeouts or progress.
        release();
    }

    public void setDownloader(DownloadManager downloader) {
        // The same object serves as the platform download listener and as the downloader
        // AlWebViewClient uses for .apk links.
        webView.setDownloadListener(downloader);
        this.downloader = downloader;
    }

    public void setWebChromeClient(WebChromeClient client) {
        // Replacing the ProgressClient stops progress updates and error-title detection.
        webView.setWebChromeClient(client);
    }

    public void setWebViewClient(AlWebViewClient client) {
        // Keeping the reference lets later loads set interceptors on this client and lets release
        // reach it.
        webViewClient = client;
        webView.setWebViewClient(client);
    }

    public void loadUrlWithInterceptors(String url, ErrorListener listener,
                                        WebInterceptor... interceptors) {
        this.url = url;
        this.listener = listener;
        if (webViewClient == null) {
            // Released on detach: a view attached again gets a new client.
            setWebViewClient(new AlWebViewClient(getContext(), this));
        }
        // Setting interceptors also resets the client's handled flag, so they are tried again for
        // this load.
        webViewClient.setInterceptors(interceptors);
        webView.loadUrl(url, new HashMap<String, String>());
    }

    public void release() {
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        if (webViewClient != null) {
            webViewClient.release();
            webViewClient = null;
        }
        listener = null;
        loadListener = null;
    }

    public void load(String url, LoadListener loadListener, WebInterceptor... interceptors) {
        this.loadListener = loadListener;
        // The current listener field is passed on, so the error listener from the previous load
        // stays in force; after release it is null.
        loadUrlWithInterceptors(url, listener, interceptors);
    }

    /**
     * Goes back in the page history unless the current page is the given entry page.
     *
     * @return false when there is nothing to go back to.
     */
    public boolean goBack(String entryUrl) {
        // Example: after an error the page is about:blank, so canGoBackFrom is false and this
        // returns false, leaving the caller to close instead.
        String current = getUrl();
        if (current == null || current.equals(entryUrl) || !canGoBackFrom(current)) {
            return false;
        }
        goBack();
        return true;
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers,
                                   ErrorListener listener, WebInterceptor... interceptors) {
        this.url = url;
        this.listener = listener;
        if (webViewClient == null) {
            setWebViewClient(new AlWebViewClient(getContext(), this));
        }
        webViewClient.setInterceptors(interceptors);
        webView.loadUrl(url, headers);
    }

    public void addJsInterface(Object obj, String name) {
        webView.addJavascriptInterface(obj, name);
    }

    public void invokeJs(String method, Object... args) {
        StringBuilder params = new StringBuilder();
        String jsMethod;
        if (args != null && args.length > 0) {
            // Example: args ("it's", 3, null) build the parameter text 'it\'s',3,undefined;
            // non-String objects are appended by their toString without quotes.
            for (Object arg : args) {
                // Strings are escaped so they stay a single JS string literal.
                Object param = arg == null ? "undefined"
                        : (arg instanceof String ? ("'" + ((String) arg).replace("\\", "\\\\")
                        .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'") : arg);
                if (params.length() > 0) {
                    params.append(",");
                    params.append(param);
                } else {
                    params.append(param);
                }
            }
            // The method is called as a property of window, e.g. method "cb" with the single
            // argument "x" gives javascript:window.cb('x');.
            jsMethod = String.format("javascript:window.%s(%s);", method, params);
        } else {
            jsMethod = String.format("javascript:window.%s();", method);
        }

        Logger.e("invoke js method: %s", jsMethod);
        webView.loadUrl(jsMethod);
    }

    public void evaluateJs(String js, ValueCallback<String> callback) {
        // evaluateJavascript needs API 19 or later; the callback receives the script's result as a
        // JSON string.
        webView.evaluateJavascript(js, callback);
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoBackFrom(String url) {
        // url must not be null; going back is refused on the blank page and on the entry url even
        // when the WebView has history.
        return !url.equals(BLANK_URL) && !url.equals(this.url) && webView.canGoBack();
    }

    public void clearData() {
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        // CookieManager is a process-wide singleton, so every WebView in the app loses its
        // cookies.
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeSessionCookie();
        cm.removeAllCookie();
    }

    //----------------------------------------------------------------------
    // Listeners
    //----------------------------------------------------------------------

    /**
     * The webView's progress event handling.
     */
    public static class ProgressClient extends WebChromeClient {
        /**
         * Loaded lazily on the first title and kept for the life of this client.
         */
        private String[] mErrorTitle;
        private final AlWebView mAlWebView;

        public ProgressClient(AlWebView alWebView) {
            this.mAlWebView = alWebView;
        }

        private String[] errorTitles() {
            if (mErrorTitle == null) {
                mErrorTitle = ResUtils.resources().getStringArray(
                        ResUtils.array("m4399_webview_error_titles"));
            }

            return mErrorTitle;
        }

        /**
         * The progress bar is looked up in the wrapper's layout on each change; newProgress runs
         * from 0 to 100.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((SmoothProgressBar) mAlWebView.findViewById(ResUtils.id("m4399_smooth_progress_bar")))
                    .changeProgress(newProgress, true);
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Detect webpage status autonomously. When the errors occured in
         * webpage, we should call `view.loadUrl(BLANK_URL)` to stop the
         * loading webpage.
         *
         * @param title page title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.e("onReceivedTitle: %s, %s", title, mAlWebView.url);

            // The listener is read at each title, so one set by a later load is used; matching is
            // by substring, and the first match reports the entry url rather than the current
            // page.
            ErrorListener listener = mAlWebView.listener;
            if (listener == null || title == null) {
                return;
            }
            for (String error : errorTitles()) {
                if (title.contains(error)) {
                    listener.onError(mAlWebView.url, title);
                    view.loadUrl(BLANK_URL);
                    return;
                }
            }
        }
    }
}

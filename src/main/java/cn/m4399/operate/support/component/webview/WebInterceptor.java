package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

/**
 * Takes over the URLs it matches before the web view loads them. The callers name the two steps
 * in three ways (matches/intercept, accepts/handle, shouldIntercept/shouldOverrideUrlLoading): a
 * subclass overrides one name of each step and every name reaches it.
 */
public abstract class WebInterceptor {
    /**
     * @return true when this interceptor takes the URL.
     */
    public boolean matches(String url) {
        // The calls run one way: matches → accepts → shouldIntercept. A call to accepts never
        // reaches an override of matches, so override the last name you need.
        return accepts(url);
    }

    public boolean accepts(String url) {
        return shouldIntercept(url);
    }

    public boolean shouldIntercept(String url) {
        // By default nothing matches, so a subclass that overrides no step takes no URL.
        return false;
    }

    /**
     * Handles a matched URL.
     *
     * @return true when the URL is consumed, so later pages are not intercepted again.
     */
    public boolean handle(WebView view, String url) {
        // The calls run handle → intercept → shouldOverrideUrlLoading, with the same one-way rule
        // as matching.
        return intercept(view, url);
    }

    public boolean intercept(WebView view, String url) {
        return shouldOverrideUrlLoading(view, url);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // By default a matched URL is not consumed.
        return false;
    }
}

package cn.m4399.operate.support.component.webview;

/**
 * Told when a page of an {@link AlWebView} fails: a load error, an error page title or a timeout.
 */
public interface ErrorListener {
    /**
     * For a script run through loadUrlWithInterceptors, the url is the script; see
     * JsResultCallback.
     */
    void onError(String url, String message);
}

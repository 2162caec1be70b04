package cn.m4399.operate.support.component.webview;

/**
 * Told when a page of an {@link AlWebView} has finished loading: the URL first asked for and the
 * URL that was loaded in the end.
 */
public interface LoadListener {
    /**
     * HtmlFragment treats a null loadUrl, or one equal to originUrl, as the entry page.
     */
    void onLoaded(String originUrl, String loadUrl);
}

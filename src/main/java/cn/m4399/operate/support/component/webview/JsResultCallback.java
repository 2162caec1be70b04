package cn.m4399.operate.support.component.webview;

/**
 * Listener of a script run through {@link AlWebView#loadUrlWithInterceptors}: what the run reports
 * comes back as the body, with the URL (the script) as the method.
 */
public abstract class JsResultCallback implements ErrorListener {
    public abstract void onJsResult(String body, String method);

    @Override
    public void onError(String url, String message) {
        // The arguments swap: the message becomes the body and the url becomes the method.
        onJsResult(message, url);
    }
}

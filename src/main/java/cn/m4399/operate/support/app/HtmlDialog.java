package cn.m4399.operate.support.app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.ErrorListener;
import cn.m4399.operate.support.component.webview.WebInterceptor;

/**
 * A dialog showing a web page: the layout holds the web view m4399_ope_id_webview, and may hold a
 * navigation bar and the error view m4399_webview_error_view_container.
 */
public class HtmlDialog extends AbsDialog implements ErrorListener {
    /**
     * The style that hides the navigation bar, for pages that draw their own.
     */
    public static final int STYLE_NO_NAVIGATION = 2;

    protected final String url;
    private final int style;
    protected AlWebView webView;
    protected View errorView;

    public HtmlDialog(Activity activity, String url, int style, Builder builder) {
        // A builder that already has a layout keeps it. Otherwise the web page layout is used.
        super(activity, builder.layout != 0 ? builder
                : builder.layout(ResUtils.layout("m4399_ope_support_fragment_html")));
        this.url = url;
        this.style = style;
    }

    @Override
    protected void initViews() {
        // The web view and the error view are looked up in setupViews. A subclass that overrides
        // it must find them itself, or loading and error display lose them.
        setupViews();
    }

    protected void setupViews() {
        webView = findViewById(ResUtils.id("m4399_ope_id_webview"));
        errorView = findViewById(ResUtils.id("m4399_webview_error_view_container"));
        View bar = findViewById(ResUtils.id("m4399_navigation_bar"));
        // Without a navigation bar in the layout, the style has no effect.
        if (bar == null) {
            return;
        }
        if (style == STYLE_NO_NAVIGATION) {
            bar.setVisibility(View.GONE);
            return;
        }
        // The bar is searched from the window's decor view, so it is found anywhere in the
        // dialog's window.
        new NavigationBar(getWindow().getDecorView())
                .setTitle(builder.title == null ? null : builder.title.toString())
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the web view cannot go back from the entry URL, return closes the
                        // dialog.
                        if (!webView.goBack(url)) {
                            dismiss();
                        }
                    }
                });
    }

    /**
     * Fits the frame to a landscape screen: the navigation bar gets its low title style.
     */
    protected void adaptLandscape() {
        if (findViewById(ResUtils.id("m4399_navigation_bar")) != null) {
            new NavigationBar(getWindow().getDecorView()).applyTitleStyle();
        }
    }

    /**
     * The URLs this dialog takes over from its page.
     */
    protected WebInterceptor[] interceptors() {
        return new WebInterceptor[0];
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // This dialog is passed as the ErrorListener, so load failures reach onLoadError.
        webView.loadUrlWithInterceptors(url, this, interceptors());
    }

    @Override
    public void onError(String url, String message) {
        onLoadError(url, message);
    }

    /**
     * Shows the error view with the error; a tap on it loads the page again.
     */
    public void onLoadError(String failingUrl, String description) {
        if (errorView == null) {
            return;
        }
        errorView.setVisibility(View.VISIBLE);
        TextView text = errorView.findViewById(ResUtils.id("m4399_webview_error_view_message"));
        if (text != null) {
            text.setText(description);
        }
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                // The retry always reloads the entry URL rather than the failing one, and clears
                // the history, so back starts over from the entry page.
                webView.loadUrlAndClearHistory(url);
            }
        });
    }

    /**
     * What a script run in the page reported.
     */
    public void onJsResult(String body, String method) {
        Logger.e("js result of %s: %s", method, body);
    }

    @Override
    public void onBackPressed() {
        // Before the web view is found, or with no page to go back to, back falls through to the
        // dialog's own handling.
        if (webView == null || !webView.goBack(url)) {
            super.onBackPressed();
        }
    }
}

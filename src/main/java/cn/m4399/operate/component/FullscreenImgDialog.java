/*
 * Shows one image full screen in a transparent web view and requests it with its page as the
 * Referer header; a back press closes the dialog.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.support.component.webview.AlWebView;

/**
 * Shows an image of a page full screen, fetched with the page as referrer.
 */
public class FullscreenImgDialog extends FullscreenDialog {
    private final String pageUrl;
    private final String imageUrl;

    public FullscreenImgDialog(Activity activity, String pageUrl, String imageUrl) {
        super(activity);
        this.pageUrl = pageUrl;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void attachContent(FrameLayout container) {
        AlWebView webView = new AlWebView(getContext());
        webView.setTransparentBackground();
        container.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        Map<String, String> headers = new HashMap<>();
        // With no page url, the image is requested with an empty header map.
        if (pageUrl != null) {
            headers.put("Referer", pageUrl);
        }
        // The web view fills the container, so the image gets the whole screen.
        webView.loadUrlWithHeaders(imageUrl, headers, null);
    }

    @Override
    protected void onBack() {
        dismiss();
    }
}

/*
 * Wraps HtmlDialog as a full-screen dialog owned by the given activity. The first constructor
 * forces the full-screen theme, the HTML layout, full width and cancelable settings, and initViews
 * switches the dialog window into full screen after the base views are built. The second
 * constructor passes the style and builder through unchanged.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.component.webview.WebInterceptor;

public class HtmlFullScreenDialog extends HtmlDialog {

    public HtmlFullScreenDialog(Activity context, String url, AbsDialog.Builder builder) {
        // Style 0 and fixed full-screen theme and layout values; these override any matching
        // settings already on the builder.
        super(context, url, 0, builder
                .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .layout(ResUtils.layout("m4399_ope_support_fragment_html"))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .cancelable(true)
        );
        setOwnerActivity(context);

    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after super.initViews, so full screen is applied once the dialog's views exist.
        ActivityHelper.enterDialogFullScreen(this);
    }

    @Override
    protected WebInterceptor[] interceptors() {
        return new WebInterceptor[]{
                new WebInterceptor() {
                    @Override
                    public boolean accepts(String url) {
                        if (url.startsWith("m4399://")) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean handle(WebView view, String url) {
                        return false;
                    }
                },
        };
    }

    public HtmlFullScreenDialog(Activity context, String url, int style, AbsDialog.Builder builder) {
        super(context, url, style, builder);
        setOwnerActivity(context);
    }
}

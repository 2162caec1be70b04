/*
 * A web-page dialog shown over a parent dialog, such as the settings screen. Both constructors
 * force the vice layout, full width, zero height, cancelable and the vice theme. initContent,
 * after the parent setup, makes the web view transparent, adds the opeNativeApi JS bridge, links
 * page progress to the placeholder and starts a progress animation. show configures the window,
 * registers a close receiver and dismisses the dialog at once if the parent is no longer showing;
 * dismiss removes the receiver.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.extension.index.WindowLayoutHelper;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.component.progress.ProgressAnimator;
import cn.m4399.operate.support.component.webview.AlWebView;

public class ViceDialog extends HtmlDialog {
    /**
     * Read only in show. It may be null, in which case the parent check is skipped.
     */
    private final Dialog parentDialog;
    /**
     * Set in each show call and removed in dismiss.
     */
    private BroadcastReceiver receiver;

    private final boolean closeVisible;

    public ViceDialog(final Activity context, final Dialog parentDialog,
                      String url, AbsDialog.Options options, boolean closeVisible) {
        // The caller's Options is changed in place: layout, size, theme and cancelable are
        // overwritten on it, while settings such as the title are kept. The style is 0 here and
        // STYLE_NO_NAVIGATION in the other constructor.
        super(context, url, 0, options
                .layout(ResUtils.layoutId("m4399_ope_uc_vice_dialog")).width(ViewGroup.LayoutParams.MATCH_PARENT)
                .cancelable(true).height(0)
                .theme(ResUtils.styleId("m4399.Operate.ViceDialog.Theme")));
        setOwnerActivity(context);
        this.parentDialog = parentDialog;
        this.closeVisible = closeVisible;
    }

    @Override
    public void dismiss() {
        // Subclasses such as ChangePwdDialog close through this method as well, so their receiver
        // is removed too.
        super.dismiss();
        WindowLayoutHelper.unregisterCloseReceiver(getOwnerActivity(), receiver);
    }

    public ViceDialog(final Activity context, final Dialog parentDialog,
                      String url, boolean closeVisible) {
        super(context, url, STYLE_NO_NAVIGATION, new AbsDialog.Options().layout(ResUtils.layoutId("m4399_ope_uc_vice_dialog"))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .cancelable(true).height(0)
                .theme(ResUtils.styleId("m4399.Operate.ViceDialog.Theme")));
        setOwnerActivity(context);
        this.parentDialog = parentDialog;
        this.closeVisible = closeVisible;
    }

    @Override
    protected void initContent() {
        super.initContent();

        webView.setTransparentBackground();
        webView.addJsInterface(
                new UserCenterJsInterface(getOwnerActivity(), webView, this,
                        "", new Callback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> result) { }
                }), "opeNativeApi");
        webView.setWebChromeClient(new ProgressChromeClient(webView));

        // The landscape layout applies only when the SDK config is not portrait.
        if (!OperateCenter.getInstance().getConfig().isPortrait()) {
            adaptLandscape();
        }

        final View toolbar = findViewById(ResUtils.viewId("m4399_navigation_bar"));
        // The layout may lack a navigation bar, so it is null-checked. When present, its empty
        // listener consumes taps.
        if (toolbar != null) {
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // do nothing
                }
            });
        }

        ImageView progressBar = findViewById(ResUtils.viewId("m4399_id_iv_cpb"));
        ProgressAnimator.start(progressBar, ResUtils.getColor(ResUtils.colorId("m4399_ope_color_c6c6c6")), 1);

        WindowLayoutHelper.applyLandscapeCutout(this.getWindow());
    }

    @Override
    public void show() {
        super.show();
        WindowLayoutHelper.configureDialogWindow(this, false, closeVisible);
        receiver = WindowLayoutHelper.registerCloseReceiver(getOwnerActivity(), this, "vice");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        // This check runs after the receiver is registered, so if the parent closed before this
        // dialog appeared, dismiss also removes that receiver.
        if (null != parentDialog && !parentDialog.isShowing()) {
            dismiss();
        }
    }

    private class ProgressChromeClient extends AlWebView.ProgressClient {
        public ProgressChromeClient(AlWebView webview) {
            super(webview);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The override does not call super, so only WindowLayoutHelper reacts to the progress
            // value, by showing or hiding the placeholder.
            WindowLayoutHelper.setPlaceholderContainerVisibility(ViceDialog.this, newProgress);
        }
    }
}

/*
 * Shows the user-centre web page in a full-width dialog with no navigation bar and keeps the page
 * in step with native state through script calls. setupViews installs the "opeNativeApi" bridge,
 * whose callback marks the page loaded, and a progress client that shows the placeholder and
 * checks for unread messages once loading completes. show registers a session observer, a close
 * receiver and a network listener; dismiss removes all three and notifies the float ball. The
 * pageLoaded and firstOpen flags decide when the page gets "onFirstOpenWindow". A load error swaps
 * in an error view whose tap reloads the page.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.RedDotStore;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.provider.ComplaintProvider;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.SdkInfo;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.ApiResponse;

import java.util.Observable;
import java.util.Observer;

public class UserCenterDialog extends HtmlDialog implements Observer {
    /**
     * When true, neither show nor the bridge callback sends "onFirstOpenWindow"; set from
     * needHideMsgRedDot and by setPreloading and reload.
     */
    private boolean firstOpen;
    /**
     * Handed to the page bridge in setupViews.
     */
    private final String extraData;
    /**
     * Becomes true when the bridge callback fires; reload and load errors clear it. While it is
     * false, Back dismisses instead of reaching the page.
     */
    private boolean pageLoaded;
    /**
     * Returned by WindowLayoutHelper in show and handed back to it in dismiss.
     */
    private BroadcastReceiver networkReceiver;

    public UserCenterDialog(Activity host, String url, String extra, boolean needHideMsgRedDot) {
        super(host, url, STYLE_NO_NAVIGATION, new AbsDialog
                .Builder()
                .layout(ResUtils.layout("m4399_ope_uc_dialog"))
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .animation(ResUtils.style("m4399.Operate.Anim.New.UserCenterDialog"))
                .theme(ResUtils.style("m4399.Operate.UserCenterDialog.Theme"))
                .cancelable(true));
        setOwnerActivity(host);
        extraData = extra;
        firstOpen = needHideMsgRedDot;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    private void loadUserInfo() {
        // Check whether the user has unread message, and show red dot or not.
        new ComplaintProvider().fetchComplaintInfo(new Callback<ApiResponse>() {
            @Override
            public void onResult(AlResult<ApiResponse> r) {
                // A failed fetch is ignored, so no red dot is shown.
                if (!r.success()) {
                    return;
                }

                // Render the red dot tips for message tool, if there is unread message.
                String current = r.data().getJson().optString("id");
                RedDotStore unreadStore = new RedDotStore();
                // The fetched id is checked against the read store, and the page is told to show
                // the dot only for an unread id.
                if (!unreadStore.isRead(current)) {
                    webView.invokeJs("opeApi.onMSGRedDotVisible");
                }
            }
        });
    }

    private void bindTouchListener() {
        // Both insets are read once, when the listener is bound.
        int right = WindowLayoutHelper.getLayoutDimension(getWindow(), "right");
        int height = WindowLayoutHelper.getLayoutDimension(getWindow(), "height");
        findViewById(ResUtils.id("m4399_native_webview")).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is checked, and returning false lets the web view still handle
                // every touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (OperateCenter.getInstance().getConfig().isPortrait()) {
                        // Touch on the padding area below the content.
                        if (y > v.getHeight() - height) {
                            SdkSession.getInstance().getFloatBallManager().onOutsideTouch();
                        }
                    } else {
                        // Example: a view 2000 wide with a right inset of 300 treats any touch
                        // with x below 1700 as outside.
                        if (x < v.getWidth() - right) {
                            SdkSession.getInstance().getFloatBallManager().onOutsideTouch();
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void dismiss() {
        // Videos are paused explicitly on dismiss only below Android M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && webView != null) {
            webView.invokeJs("opeApi.onVideosPaused");
        }
        // Observers and receivers are removed before super.dismiss; the float ball and the network
        // monitor are told afterwards.
        SdkSession.getInstance().removeObserver(this);

        WindowLayoutHelper.unregisterCloseReceiver(getOwnerActivity(), networkReceiver);

        super.dismiss();
        SdkSession.getInstance().getFloatBallManager().onUserCenterDismissed();
        NetworkMonitor.unregister(getOwnerActivity());
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * A preloading dialog loads its page unseen; shown for real, the page is told it opened first
     * (as for a dialog made with needHideMsgRedDot false).
     */
    public void setPreloading(boolean preloading) {
        setFirstOpen(preloading);
    }

    /**
     * Loads the page again, for another user.
     */
    public void reload(boolean preloading) {
        setFirstOpen(preloading);
        // Until the reloaded page calls the bridge, Back dismisses, and the bridge callback may
        // send "onFirstOpenWindow" again.
        setPageLoaded(false);
        if (webView != null) {
            webView.loadUrlAndClearHistory(url);
        }
    }

    public boolean isLoaded() {
        return isPageLoaded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowLayoutHelper.applyLandscapeWindowFlags(getWindow());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is forwarded to the page once it has loaded; otherwise the dialog is dismissed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns true in both branches, so super never sees it.
            if (isPageLoaded()) {
                webView.invokeJs("opeApi.onBackPressed");
            } else {
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sent on every focus change, whether gained or lost. The uid followed by "-" is removed
        // from the coupons' string form, and replaceAll reads it as a regular expression: with uid
        // 42, "[42-a]" becomes "[a]".
        String couponStatusString = SdkSession.getInstance().getCouponManager()
                .getRenderedCoupons()
                .toString()
                .replaceAll(SdkSession.getInstance().getUser().uid + "-", "");

        webView.invokeJs("opeApi.couponRenderStatus", couponStatusString);

        if (hasFocus) {
            // Videos resume only when SdkInfo allows it, but are always paused when focus is lost.
            if (SdkInfo.canResumeVideos()) {
                webView.invokeJs("opeApi.onVideosResume");
            }
        } else {
            webView.invokeJs("opeApi.onVideosPaused");
        }

        // super runs last, after the page has been notified.
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDetachedFromWindow() {
        // Ignore this callback.
    }

    @Override
    public void show() {
        super.show();
        // The layout is adjusted after super.show, once the window is showing.
        WindowLayoutHelper.adjustDialogLayout(this);

        SdkSession.getInstance().addObserver(this);
        networkReceiver = WindowLayoutHelper.registerCloseReceiver(getOwnerActivity(), this,
                "userCenter");
        NetworkMonitor.register(getOwnerActivity(), new NetworkMonitor.NetworkListener() {
            @Override
            public void onNetworkChanged(String type) {
                webView.invokeJs("opeApi.networkChange", type);
            }
        });

        // Covers a page that loaded before this show; otherwise the bridge callback sends the
        // notice once loading finishes.
        if (!firstOpen && isPageLoaded()) {
            webView.invokeJs("opeApi.onFirstOpenWindow");
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only UserModel notifications matter; for them the page refreshes and the personal-centre
        // and vice panels are told to close.
        if (arg instanceof UserModel) {
            // Refresh UI
            webView.invokeJs("opeApi.onUserRefresh");
            WindowLayoutHelper.sendClosePersonalCenter(getOwnerActivity());
            WindowLayoutHelper.sendCloseVice(getOwnerActivity());
        }
    }

    @Override
    public void onLoadError(String failingUrl, String description) {
        super.onLoadError(failingUrl, description);
        final View container = findViewById(ResUtils.id("m4399_ope_id_container"));
        // The error container replaces the web view.
        container.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // Dismiss all user panels when failure happens.
        WindowLayoutHelper.sendClosePersonalCenter(getOwnerActivity());
        WindowLayoutHelper.sendCloseVice(getOwnerActivity());

        // The placeholder is hidden, and clearing pageLoaded makes Back dismiss the dialog.
        WindowLayoutHelper.setPlaceholderParentVisibility(this, View.GONE);
        setPageLoaded(false);

        errorView.findViewById(ResUtils.id("m4399_webview_error_view_container"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no network the tap is ignored and the error view stays.
                        if (!NetworkUtils.isConnected()) {
                            return;
                        }
                        WindowLayoutHelper.setPlaceholderParentVisibility(UserCenterDialog.this,
                                View.VISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        container.setVisibility(View.GONE);
                        // A new handler fetches the unread message again once the page loads.
                        webView.setWebChromeClient(new WebChromeHandler(webView));
                        webView.loadUrlAndClearHistory(url);
                    }
                });
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    private class WebChromeHandler extends AlWebView.ProgressClient {
        /**
         * Each flag fires its step once per handler; a retry installs a new handler, so both steps
         * run again.
         */
        private boolean showLoadingPending = true;
        private boolean userInfoPending = true;

        public WebChromeHandler(AlWebView webView) {
            super(webView);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress above 99 means the page has reached 100.
            if (newProgress > 99 && userInfoPending) {
                loadUserInfo();
                userInfoPending = false;
            }
            // The placeholder is shown on the first progress callback, whatever its value.
            if (showLoadingPending) {
                WindowLayoutHelper.setPlaceholderParentVisibility(UserCenterDialog.this,
                        View.VISIBLE);
                showLoadingPending = false;
            }
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        webView.setTransparentBackground();
        webView.addJsInterface(new UserCenterJsInterface(getOwnerActivity(), webView,
                        this, extraData, new Callback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> r) {
                        // Sent only on the first bridge call after creation, reload or an error;
                        // afterwards pageLoaded is true and later calls skip it.
                        if (!firstOpen && !isPageLoaded()) {
                            webView.invokeJs("opeApi.onFirstOpenWindow");
                        }
                        setPageLoaded(true);
                    }
                }),
                "opeNativeApi");

        webView.setWebChromeClient(new WebChromeHandler(webView));

        webView.allowMediaAutoPlay();

        WindowLayoutHelper.applyDisplayCutout(getWindow());
        // Bound after the window setup above, since the insets it reads come from the window.
        bindTouchListener();
    }
}

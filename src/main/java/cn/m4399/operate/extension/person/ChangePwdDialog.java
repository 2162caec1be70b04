/*
 * Shows a password-change web page in a ViceDialog, but first runs its own OAuth check through
 * OauthRequest and closes itself if the check returns no valid user. After each page load, a
 * script hands the page body to the page's TimeoutCheck object, and the script's result is
 * reported through EventTracker. A URL containing "result=success" is caught by an interceptor and
 * replaced by a confirm dialog. Pressing its button logs the user out and sends the close
 * broadcast.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.EventTracker;
import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.extension.index.WindowLayoutHelper;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.NavigationBar;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.JsResultCallback;
import cn.m4399.operate.support.component.webview.WebInterceptor;

/**
 * 修改密码弹窗
 * 需要单独做一次登录验证，如果登录状态有误，则直接关闭
 */
class ChangePwdDialog extends ViceDialog {
    /**
     * Text for the navigation bar; the URL and Options go to ViceDialog, whose constructor fills
     * in layout, size and theme on the Options.
     */
    private final String title;

    ChangePwdDialog(Activity context, Dialog parentDialog,
                    String url, String title, AbsDialog.Options options, boolean closeVisible) {
        super(context, parentDialog, url, options, closeVisible);
        this.title = title;
    }

    @Override
    protected void initContent() {
        // The parent setup runs first, so webView already exists and carries the JS bridge and
        // progress client before the client below is attached.
        super.initContent();

        //鉴权
        OauthRequest.requestOauth(new Callback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> r) {
                // The check runs while the page loads, so the dialog stays open until the result
                // arrives. On a missing or invalid user it is dismissed before the error is shown;
                // a valid user needs no action.
                OauthModel oauthModel = r.data();
                if (oauthModel == null || !oauthModel.userValid()) {
                    dismiss();
                    // Codes 606 to 609 go to AccountApi.handleLoginError with the session's
                    // current activity. Any other failure only shows the server message as a
                    // toast.
                    if (r.code() == 606
                            || r.code() == 607
                            || r.code() == 608
                            || r.code() == 609) {
                        AccountApi.handleLoginError(
                                SdkSession.getInstance().getActivity(),
                                r.code(), r.message());
                    } else {
                        ActivityUtils.showToast(r.message());
                    }
                }
            }
        });

        webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs after every finished page load, not only the first. The JS result first
                // goes to the inherited onJsResult, then the body, user agent and method are
                // reported.
                ChangePwdDialog.this.webView.loadUrlWithInterceptors("javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);", new JsResultCallback() {
                    @Override
                    public void onJsResult(String body, String method) {
                        ChangePwdDialog.super.onJsResult(body, method);
                        new EventTracker().body(body)
                                .userAgent(ChangePwdDialog.this.webView.getUserAgent())
                                .method(method).report();
                    }
                }, new WebInterceptor() {
                    @Override
                    public boolean matches(String url) {
                        // This is a plain substring test, so the marker matches anywhere in the
                        // URL, path or query.
                        return url.contains("result=success");
                    }

                    @Override
                    public boolean intercept(WebView view, String url) {
                        // 跳转到提示框
                        ConfirmDialog sysEntry = new ConfirmDialog(getOwnerActivity(), new AbsDialog.Options()
                                .positive(ResUtils.stringId("m4399_ope_confirm"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After a password change, logging out and
                                        // broadcasting close shuts every dialog that registered a
                                        // close receiver.
                                        dialog.dismiss();
                                        AccountApi.logoutAndNotify(true);
                                        WindowLayoutHelper.sendCloseBroadcasts(getOwnerActivity());
                                    }
                                })
                                .message(ResUtils.stringId("m4399_ope_uc_change_pwd_warning_msg")));
                        sysEntry.show();

                        // Returning true reports this URL as handled by the interceptor.
                        return true;
                    }
                });
            }
        });

        // The bar sits inside the m4399_ope_id_container view of the vice layout. Its return
        // button closes only this dialog; the parent settings dialog stays open.
        new NavigationBar(findViewById(ResUtils.viewId("m4399_ope_id_container")))
                .setTitle(title)
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dismiss
                        dismiss();
                    }
                });
    }
}

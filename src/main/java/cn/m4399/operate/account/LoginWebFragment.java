/*
 * Web login page built on HtmlFragment. It loads url with two interceptors: OAuth callback URLs
 * are consumed and fetched natively as an OauthModel, and URLs containing "sdk_54kf" are also
 * opened in a full-screen fragment. A failed fetch goes to onOauthFailed. A fetch that needs
 * verification opens a dialog whose success resubmits the same URL with a captcha and loops back
 * through handleOauthResult, while the user's cancel rebinds the page. Every other outcome goes to
 * onLoginFinished, which reports to LoginManager and finishes. A JavaScript bridge exposes OAuth
 * launch, app checks and game box downloads, and onInit must run first so that oauthAction and
 * oauthLauncher exist.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.DownloadManager;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.EventTracker;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.account.verify.RetValue;
import cn.m4399.operate.account.verify.VerifyDialogLauncher;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.FileUtils;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.webview.LoadListener;
import cn.m4399.operate.support.component.webview.WebInterceptor;
import cn.m4399.operate.support.network.HttpClient;

import java.io.File;

public class LoginWebFragment extends HtmlFragment {
	
    /**
     * Prefix checked by the first interceptor. Matching URLs are never loaded as pages.
     */
    private static final String OAUTH_CALLBACK_URL = "https://m.openapi.example/openapi/oauth-callback.html";

    private String oauthAction;
    private OauthLauncher oauthLauncher;
    /**
     * Created in requestOauthLogin and dismissed in onOauthFailed, onLoginFinished or the
     * verification-cancel branch. submitCaptchaLogin reuses the dialog that is already showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Called from onViewCreated and again after a cancelled verification. Each call passes url to
     * webView.load along with a fresh listener and fresh interceptors.
     */
    private void bindWebViewHandlers() {
        webView.load(url,
                new LoadListener() {
                    @Override
                    public void onLoaded(String originUrl, String loadUrl) {
                        // Calls the parent's onUrlLoaded first, then tracks the original URL, the
                        // user agent and the URL actually loaded.
                        LoginWebFragment.super.onUrlLoaded(originUrl, loadUrl);

                        new EventTracker().event("login.web.load_url")
                                .url(originUrl)
                                .agent(webView.getUserAgent())
                                .extra(loadUrl)
                                .commit();
                    }
                },
                new WebInterceptor[]{
                        new WebInterceptor() {
                            @Override
                            public boolean matches(String url) {
                                return url.startsWith(OAUTH_CALLBACK_URL);
                            }

                            @Override
                            public boolean intercept(WebView view, String url) {
                                // Returning true marks the callback URL as handled.
                                // requestOauthLogin performs the request over HTTP instead.
                                requestOauthLogin(url);

                                return true;
                            }
                        },
                        new WebInterceptor() {
                            @Override
                            public boolean matches(String url) {
                                return url.contains("sdk_54kf");
                            }

                            @Override
                            public boolean intercept(WebView view, String url) {
                                HtmlFullScreenFragment54.builder().url(url).start(getActivity(), OperateActivity.class);

                                // Starts the full-screen page and returns false, unlike the OAuth
                                // interceptor's true.
                                return false;
                            }
                        }
                });
    }

    @Override
    public boolean onBackPressed() {
        // When goBack(url) returns false, the page finishes and reports a user-cancelled failure
        // with code 18. The method always returns true, so the back press is consumed.
        if (!webView.goBack(url)) {
            finish();
            LoginManager.getInstance()
                    .onUserValidated(new AlResult<>(18, false,
                            ResUtils.stringId("m4399_ope_account_login_user_cancelled")));
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Uses the launcher created in onInit, which is also the one WechatSupport.doOauthLogin
        // launches.
        oauthLauncher.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View container, Bundle savedInstanceState) {
        // The page reaches WechatSupport under the name "javaWechatLoginSupport".
        webView.addJsInterface(new WechatSupport(), "javaWechatLoginSupport");
        webView.setDownloader(new GameBoxDownloader());

        bindWebViewHandlers();

        ActivityHelper.prepare(getActivity());
    }

    @Override
    protected boolean onInit() {
        // Reads the arguments without a null check, so arguments must be set before this fragment
        // initializes.
        oauthAction =
                getArguments().getString("LoginRelayFragment.KEY_ACTION_OAUTH", "com.m4399.gamecenter.action.OAUTH");
        oauthLauncher = new OauthLauncher();

        return super.onInit();
    }

    /**
     * Shows a progress dialog and fetches the intercepted callback URL itself, parsing the
     * response as an OauthModel.
     */
    private void requestOauthLogin(final String url) {
        progressDialog = new ProgressDialog(getActivity(), ResUtils.stringId("m4399_ope_loading"));
        progressDialog.show();

        HttpClient.get()
                .url(url)
                .execute(OauthModel.class,
                        new Callback<OauthModel>() {
                            @Override
                            public void onFinished(AlResult<OauthModel> result) {
                                if (!result.success()) {
                                    onOauthFailed(url, result);
                                    return;
                                }

                                handleOauthResult(url, result);
                            }
                        });
    }

    private void handleOauthResult(final String url, AlResult<OauthModel> result) {
        final OauthModel model = result.data();
        // needVerify is true for codes 101, 103 and 104. Those codes are still successes under
        // OauthModel.isSuccess, which is why they arrive here.
        if (model.needVerify()) {
            new VerifyDialogLauncher().show(getActivity(), model.verifyModel, "", new Callback<RetValue>() {
                @Override
                public void onFinished(AlResult<RetValue> gResult) {
                    // Handles retriable
                    if (gResult.success()) {
                        // Resubmits the same URL with the captcha. The reply goes through
                        // handleOauthResult again, so a second verification can be requested.
                        submitCaptchaLogin(url, gResult.data());
                        return;
                    }

                    final String cancelled = ResUtils.getString(ResUtils.stringId("m4399_ope_verify_cancelled"));
                    // Only a message exactly equal to the localized verify-cancelled string counts
                    // as a user cancel. Any other failure ends the login.
                    if (cancelled.equals(gResult.message())) {
                        // Rebind and enable controls
                        bindWebViewHandlers();

                        // Close progressDialog
                        progressDialog.dismiss();

                        // After a cancel the fragment stays open with the page reloaded and waits
                        // for a new attempt.
                        return;
                    }

                    // Cancalled other from gui or failed.
                    onLoginFinished(new AlResult<>(gResult));
                }
            });

            return;
        }

        // Handles success, need sync/frobidden like that
        onLoginFinished(result);
        // Runs for every non-verify success code (100, 200, 102, 10219, 607 and 608), after the
        // result has been reported.
        LoginManager.getInstance().disableQuickLogin();
    }

    /**
     * Sends ret.jsonfy() as the "captcha" query parameter on the original callback URL.
     */
    private void submitCaptchaLogin(final String url, RetValue ret) {
        HttpClient.get()
                .url(url)
                .param("captcha", ret.jsonfy())
                .execute(OauthModel.class,
                        new Callback<OauthModel>() {
                            @Override
                            public void onFinished(AlResult<OauthModel> result) {
                                if (!result.success()) {
                                    onOauthFailed(url, result);
                                    return;
                                }

                                handleOauthResult(url, result);
                            }
                        });
    }

    /**
     * Dismisses the progress dialog, tracks the failure code and message, and reports the failed
     * result before finishing. onLoginFinished uses the reverse order, finishing first and
     * reporting second.
     */
    private void onOauthFailed(String url, AlResult<OauthModel> result) {
        progressDialog.dismiss();

        // Tracker event: login.web.calllback
        new EventTracker().event("login.web.calllback")
                .url(url)
                .code(result.code())
                .extra(result.message())
                .commit();

        LoginManager.getInstance().onUserValidated(result);
        finish();
    }

    private void onLoginFinished(AlResult<OauthModel> result) {
        progressDialog.dismiss();

        // Mark login type
        OauthModel oauthModel = result.data();
        // OauthModel may be null
        if (oauthModel != null) {
            UserModel user = oauthModel.userModel;
            if (user != null) {
                // Records the account type of the returned user as the last login type.
                Prefs.put("key_login_type", user.accountType);
            }
        }

        finish();
        LoginManager.getInstance().onUserValidated(result);
    }

    public class WechatSupport {
        @JavascriptInterface
        public void doOauthLogin() {
            // The OAuth result comes back through onActivityResult to this same launcher.
            oauthLauncher.launch(LoginWebFragment.this, oauthAction);
        }

        @JavascriptInterface
        @Deprecated
        public boolean isGameBoxInstalled() {
            return NetworkUtils.isGameBoxInstalled();
        }

        @JavascriptInterface
        @Deprecated
        public boolean isWechatInstalled() {
            return NetworkUtils.isWechatInstalled();
        }

        @JavascriptInterface
        @Deprecated
        public void startDownloadGameBox() {
            // When canDownload is false, the call does nothing and the page gets no feedback.
            if (NetworkUtils.canDownload(getActivity())) {
                getActivity()
                        .runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        new DownloadManager()
                                                .download(
                                                        SdkSession.getInstance()
                                                                .getLoginResult()
                                                                .gameBox
                                                                .downloadUrl,
                                                        "com.m4399.gamecenter");
                                    }
                                });
            }
        }

        @JavascriptInterface
        public int getUrlStatus(String url) {
            // Returns the current DownloadTask status of the URL under the game box package name.
            return DownloadManager.query(url, "com.m4399.gamecenter").getStatus();
        }
    }

    /**
     * Picks an action from the existing task's status. Installed means nothing is done, running
     * shows a toast, and successful installs the file or restarts the task if the file is gone.
     * Any other status starts the task.
     */
    private static class GameBoxDownloader extends DownloadManager {
        @Override
        protected void handleTask(DownloadTask task) {
            int status = DownloadManager.query(task.url(), "com.m4399.gamecenter").getStatus();
            if (status == DownloadTask.STATUS_INSTALLED) {
                // Use installed gamebox
                Logger.log("game box already download and use it");
            } else if (status == DownloadTask.STATUS_RUNNING) {
                // Keep waiting to complete
                ActivityUtils.showToast(ResUtils.stringId("m4399_download_toast_running"));
            } else if (status == DownloadTask.STATUS_SUCCESSFUL) {
                // Open the downloaded file
                if (!new File(task.filePath()).exists()) {
                    // Target file deleted. Keep continue.
                    ActivityUtils.showToast(ResUtils.stringId("m4399_download_toast_pending"));
                    // The recorded download succeeded but its file no longer exists, so the task
                    // is started again.
                    task.start();

                } else if (FileUtils.installApk(task.filePath())) {
                    ActivityUtils.showToast(ResUtils.stringId("m4399_download_toast_success"));

                } else {
                    ActivityUtils.showToast(ResUtils.stringId("m4399_download_toast_open_file"));
                }
            } else {
                // Keep continue
                task.start();
                ActivityUtils.showToast(ResUtils.stringId("m4399_download_toast_pending"));
            }
        }

        @Override
        public void onDownloadRequested(String url) {
            // Every download the WebView requests is filed under the game box package name,
            // whatever the URL.
            super.download(url, "com.m4399.gamecenter");
        }
    }
}

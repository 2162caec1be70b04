/*
 * Bridges a WebView page to the native SDK. Page script calls the methods marked
 * JavascriptInterface on the WebView's bridge thread rather than the UI thread. Methods that show
 * dialogs or start activities therefore post their work through activity.runOnUiThread. Getter
 * methods build a flat JSON string right away from session, config and build data and return it to
 * the script. The constructor keeps the hosting activity, the web view, the dialog that holds it,
 * a cid string that sdk() echoes back, and a callback that fires when the page hides its
 * placeholder.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.ActionPerformer;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Prompt;
import cn.m4399.operate.SdkPrefs;
import cn.m4399.operate.UnionInfo;
import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.component.FullscreenImgDialog;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.coupon.CouponManager;
import cn.m4399.operate.extension.person.PersonalSettingDialog;
import cn.m4399.operate.extension.person.ViceDialog;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.FileUtils;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.SdkInfo;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.webview.AlWebView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UserCenterJsInterface {
    private final Activity activity;
    /**
     * Fired with AlResult.OK when the page calls hidePlaceholder; nothing else in this class
     * invokes it.
     */
    private final Callback<Void> listener;
    /**
     * Passed through unchanged as the "cid" value in the JSON from sdk().
     */
    private final String cid;
    private final AlWebView alWebView;
    /**
     * Host window of the web view: sdk() measures its Window, hidePlaceholder hides its
     * placeholder, and each ViceDialog is built with it as the parent.
     */
    private final Dialog dialog;

    public UserCenterJsInterface(
            Activity activity, AlWebView view, Dialog dialog, String cid,
            Callback<Void> opener) {
        this.activity = activity;
        this.alWebView = view;
        this.dialog = dialog;
        this.cid = cid;
        listener = opener;
    }

    /**
     * 打开系统设置
     */
    @JavascriptInterface
    public void actionSettings() {
        // Starting an activity has to happen on the UI thread, so the intent is posted rather than
        // started on the bridge thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent("android.settings.SETTINGS"));
            }
        });
    }

    /**
     * 设备信息
     */
    @JavascriptInterface
    public String device() throws JSONException {
        return new JSONStringer().object()
                .key("model").value(Build.MODEL)
                .key("version").value(SdkInfo.version)
                .key("api").value(Build.VERSION.SDK_INT)
                .key("network").value(SdkInfo.getNetworkType())
                .endObject().toString();
    }

    /**
     * 游戏信息
     */
    @JavascriptInterface
    public String game() throws JSONException {
        // The union code falls back to "" when no UnionInfo is set, so the "union" key is always
        // present; the other values are read without null checks.
        UnionInfo channel = RechargeManager.getInstance().getUnionInfo();
        return new JSONStringer().object()
                .key("union").value(channel == null ? "" : channel.code)
                .key("key").value(OperateCenter.getInstance().getConfig().getGameKey())
                .key("pkgName").value(AppConfig.getContext().getPackageName())
                .key("clientId").value(SdkSession.getInstance().getConfig().game.clientId)
                .key("boxId").value(SdkSession.getInstance().getConfig().box.boxId)
                .key("forumId").value(SdkSession.getInstance().getConfig().box.forumId)
                .key("circleId").value(SdkSession.getInstance().getConfig().box.circleId)
                .key("orientation").value(OperateCenter.getInstance().getConfig().getOrientation())
                .key("team").value(SdkSession.getInstance().getConfig().game.team)
                .endObject().toString();
    }

    /**
     * 通过 js 提供 sdk 信息。
     *
     * @return sdk versionCode、versionName、device id.
     */
    @JavascriptInterface
    public String sdk() throws JSONException {
        // Close-button area in dp: 64 wide by 20 high in portrait, 16 wide by 48 high in
        // landscape, converted to pixels for the arithmetic below.
        boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();
        int closeWidth = ResUtils.dpToPx(isPortrait ? 64f : 16f),
                closeHeight = ResUtils.dpToPx(isPortrait ? 20f : 48f);
        JSONStringer json = new JSONStringer().object()
                .key("device").value(SdkSession.getInstance().getDeviceId())
                .key("versionName").value(FileUtils.getSdkVersionName())
                .key("versionCode").value(FileUtils.getSdkVersionCode())
                .key("ua").value(AppConfig.getInstance().userAgent)
                .key("screenRecordSwitched").value(true)
                .key("screenRecordSupport").value(false)
                .key("cid").value(cid);
        // The layout keys are added only on API 23 (M) and above; on older devices the page
        // receives only the base keys written above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each window dimension, read in pixels, is doubled and then converted to dp. For
            // width and viceWidth, the doubled close width, also converted to dp, is subtracted.
            // mainWidth is taken from the window's "left" value.
            json.key("width").value(
                    ResUtils.pxToDp(UserCenterWindow.getDimension(dialog.getWindow(), "width") * 2)
                            - ResUtils.pxToDp(closeWidth * 2))
                    .key("height").value(
                    ResUtils.pxToDp(UserCenterWindow.getDimension(dialog.getWindow(), "height") * 2))
                    .key("mainWidth").value(
                    ResUtils.pxToDp(UserCenterWindow.getDimension(dialog.getWindow(), "left") * 2))
                    .key("viceWidth").value(
                    ResUtils.pxToDp(
                            UserCenterWindow.getDimension(dialog.getWindow(), "viceWidth") * 2)
                            - ResUtils.pxToDp(closeWidth * 2))
                    .key("closeWidth").value(
                    ResUtils.pxToDp(closeWidth * 2))
                    .key("closeHeight").value(
                    ResUtils.pxToDp(closeHeight * 2));
        }
        // Closes the object opened above in both branches, so the returned string is always one
        // complete JSON object.
        return json.endObject().toString();
    }

    /**
     * 通过 js 提供游戏盒子信息。
     *
     * @return 盒子是否安装，盒子 device id，盒子版本.
     */
    @JavascriptInterface
    public String gameBox() throws JSONException {
        return new JSONStringer().object()
                .key("installed").value(NetworkUtils.isBoxInstalled())
                .key("udid").value(SdkSession.getInstance().getUdid())
                .key("versionName").value(FileUtils.getBoxVersionName())
                .key("versionCode").value(FileUtils.getBoxVersionCode())
                .endObject().toString();
    }

    /**
     * 通过 js 提供用户信息。
     *
     * @return 用户信息.
     */
    @JavascriptInterface
    public String user() throws JSONException {
        // Values are copied straight from the session user; accountType comes from preferences and
        // falls back to the given default when the key was never stored.
        UserModel user = SdkSession.getInstance().getUser();
        return new JSONStringer().object()
                .key("uid").value(user.uid)
                .key("accessToken").value(user.accessToken)
                .key("state").value(user.state)
                .key("avatar").value(user.avatar)
                .key("nick").value(user.nick)
                .key("name").value(user.name)
                .key("server").value(user.server)
                .key("accountType").value(SdkPrefs.getString("key_login_type", "4399"))
                .key("vipLevel").value(user.level)
                .endObject().toString();
    }

    /**
     * Opens OperateActivity hosting VideoFragment. The url travels under
     * VideoFragment.KEY_ENTRY_URL, which is the key the fragment reads in parseArguments.
     */
    @JavascriptInterface
    public void openFullscreenVideo(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AbsActivity.with(activity, OperateActivity.class)
                        .fragment(VideoFragment.class)
                        .extra(VideoFragment.KEY_ENTRY_URL, url)
                        .start();
            }
        });
    }

    @JavascriptInterface
    public void openFullscreenImg(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog receives both the current page URL and the image URL sent by the
                // script.
                new FullscreenImgDialog(activity, alWebView.getUrl(), url).show();
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openNewWindow(final String param) throws JSONException {
        // Parsed on the bridge thread, so a malformed string throws JSONException back to the
        // caller before any UI work is posted.
        final JSONObject object = new JSONObject(param);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The opt* getters return "" or false for missing keys, so an absent flag means no
                // navigation bar and a hidden close button.
                String title = object.optString("title");
                String url = object.optString("url");
                boolean showNavigationBar = object.optBoolean("showNavigationBar");
                boolean closeVisibility = object.optBoolean("closeVisibility");
                // Both existing secondary windows are closed before the ViceDialog is created.
                UserCenterWindow.closeNewWindow(activity);
                UserCenterWindow.closePersonalCenterWindow(activity);
                (showNavigationBar ?
                        new ViceDialog(
                                activity, dialog, url,
                                new AbsDialog.Options().title(title),
                                closeVisibility
                        ) :
                        new ViceDialog(
                                activity, dialog, url,
                                closeVisibility
                        )).show();
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void hidePlaceholder() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is notified first, then the dialog's placeholder view is set to
                // GONE.
                listener.onFinished(AlResult.OK);
                UserCenterWindow.setPlaceholderVisibility(dialog, View.GONE);
            }
        });
    }

    /**
     * 设置，js 调用
     */
    @JavascriptInterface
    public void settingClick(final boolean isUserReset) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes both secondary windows before showing the settings dialog, which gets the
                // isUserReset flag from the script.
                UserCenterWindow.closePersonalCenterWindow(activity);
                UserCenterWindow.closeNewWindow(activity);
                new PersonalSettingDialog(activity, isUserReset).show();
            }
        });
    }

    /**
     * 隐藏窗口，js 调用
     */
    @JavascriptInterface
    public void hideWindow() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserCenterWindow.hideWindow(activity);
            }
        });
    }

    @JavascriptInterface
    public void closePersonalCenterWindow() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserCenterWindow.closePersonalCenterWindow(activity);
            }
        });
    }

    @JavascriptInterface
    public void closeNewWindow() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserCenterWindow.closeNewWindow(activity);
            }
        });
    }

    /**
     * 执行 js 传入的动作
     */
    @JavascriptInterface
    public void performAction(String json) throws JSONException {
        // Unlike most bridge methods, this one parses and performs the action directly on the
        // bridge thread without posting to the UI thread.
        JSONObject object = new JSONObject(json);
        ActionPerformer.Action target = new ActionPerformer.Action();
        target.parse(object);
        ActionPerformer.perform(activity, target);
    }

    /**
     * 切换账号，js 调用
     */
    @JavascriptInterface
    public void switchAccount() {
        // When the box app is not installed and the session config requires it, only a prompt is
        // shown. Otherwise registration starts with the callback left empty, so its result is
        // ignored here.
        if (!NetworkUtils.isBoxInstalled()
                && SdkSession.getInstance().getConfig().account.requireBoxToSwitch) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Prompt.show(activity, ResUtils.getString("m4399_ope_index_switch_account_msg"));
                }
            });
        } else {
            AccountApi.register(activity, 22, new Callback<UserModel>() {
                @Override
                public void onFinished(AlResult<UserModel> result) {
                }
            });
        }
    }

    /**
     * 以 "uid-键" 的形式保存 js 传入的数值，返回去掉 uid 前缀后的全部数据
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String sync(String json) throws JSONException {
        // Each key is stored as "<uid>-<key>" with its integer value, and the store is saved after
        // every put. getInt throws JSONException for a value that is not numeric, after earlier
        // keys have already been saved. For example, with uid 123 and input {"a":5}, the entry
        // "123-a":5 is stored, and the returned text shows it as "a":5 alongside any other stored
        // entries.
        CouponManager couponManager = SdkSession.getInstance().getCouponManager();
        JSONObject object = new JSONObject(json);
        for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
            String key = iter.next();
            couponManager.getData()
                    .put(SdkSession.getInstance().getUser().uid + "-" + key, object.getInt(key));
            couponManager.save();
        }
        // replaceAll strips every occurrence of "<uid>-" from the whole serialized store, treating
        // it as a regular expression. Entries saved under other uids keep their prefixes.
        return couponManager.getData().toString().replaceAll(SdkSession.getInstance().getUser().uid + "-", "");
    }

    @JavascriptInterface
    public void screenRecordAct() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.launch("屏幕录制");
            }
        });
    }

    /**
     * 错误汇报
     */
    @JavascriptInterface
    public void log(String js, String eventType) {
        // Writes both script-supplied strings through Logger at error level.
        Logger.e("%s, %s", js, eventType);
    }
    
    /**
     * 踢出登录
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void kickOut(String json) throws JSONException {
        // The optional "toast" text, "" when absent, is handed with code 606 and the session
        // context to AccountApi.handleLoginError. This runs on the bridge thread.
        JSONObject parameters = new JSONObject(json);
        AccountApi.handleLoginError(
                SdkSession.getInstance().getContext(),
                606, parameters.optString("toast")
        );
    }

    /**
     * 打开服务页面
     */
    @SuppressWarnings("WeakerAccess")
    @JavascriptInterface
    public void serviceClick(String json) throws JSONException {
        // optJSONObject yields null when "config" is missing or is not an object, and that null is
        // passed to the fragment as it is.
        final JSONObject object = new JSONObject(json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new HtmlFullScreenFragment54().show(activity,
                        object.optString("serviceUrl"), object.optJSONObject("config"));
            }
        });
    }
}

/*
 * When the current login result's account has loginPopup set, fetches the popup configuration and
 * shows a confirm dialog. The dialog uses the server texts when the request succeeded and local
 * fallback strings otherwise. Its positive button starts AccountApi login when the network is
 * connected and shows a toast when it is not. The dialog observes LoginManager and closes itself
 * when a valid UserModel arrives, or any UserModel when login is optional. Because of that, the
 * login outcome returns through the observer rather than through the login callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterceptDialogHelper {

    /**
     * Endpoint that requestLabelIndex posts to.
     */
    private static final String LABEL_INDEX_URL = "https://m.openapi.example/openapiv2/label-index.html";

    private static void startLogin(final Activity activity) {
        // The result comes back to the dialog through its LoginManager observer, not through this
        // callback.
        AccountApi.login(activity, AccountApi.CODE_LOGIN, new Callback<UserModel>() {
            @Override
            public void onFinished(AlResult<UserModel> result) {
                // Result is not used.
            }
        });
    }

    // show Intercept_Dialog
    public static void showInterceptDialog(final Activity activity) {
        // If loginPopup is false, no request is made and no dialog is shown.
        if (SdkSession.getInstance().getLoginResult().account.loginPopup) {
            requestLabelIndex(new Callback<PopupConfig>() {
                @Override
                public void onFinished(AlResult<PopupConfig> result) {
                    // The dialog is shown whether the request succeeded or failed. The constructor
                    // picks server or fallback texts by result.success().
                    new InterceptDialog(activity, result).show();
                }
            });
        }
    }

    /**
     * Registers itself with LoginManager in the constructor and unregisters in dismiss. A dialog
     * that is never dismissed therefore stays registered.
     */
    private static class InterceptDialog extends ConfirmDialog implements Observer {

        private InterceptDialog(final Activity activity, AlResult<PopupConfig> result) {
            super(
                    activity,
                    new AbsDialog.Builder()
                            .title(
                                    result.success()
                                            ? result.data().title
                                            : ResUtils.getString(ResUtils.stringId("m4399_ope_account_intercept_dialog_title")))
                            .positive(
                                    result.success()
                                            ? result.data().buttonName
                                            : ResUtils.getString(ResUtils.stringId("m4399_ope_account_intercept_dialog_action")),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (NetworkUtils.isConnected()) {
                                                // log in if network connect
                                                startLogin(activity);
                                            } else {
                                                // prompt if network not connected
                                                ActivityUtils.showToast(ResUtils.stringId("m4399_network_error_no_connection"));
                                            }
                                        }
                                    }),
                    result.success()
                            ? result.data().content
                            : ResUtils.getString(ResUtils.stringId("m4399_ope_account_intercept_dialog_content")));

            LoginManager.getInstance().addObserver(this);
        }

        @Override
        public void dismiss() {
            // Unregistering happens before super.dismiss, so the observer is removed even if
            // dismissing throws. Any Throwable from super.dismiss is swallowed.
            LoginManager.getInstance().deleteObserver(this);

            try {
                super.dismiss();
            } catch (Throwable ignore) {
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Notifications whose argument is not a UserModel are ignored.
            if (arg instanceof UserModel) {
                final UserModel user = (UserModel) arg;
                // When the account's loginOptional is true, even an invalid user closes the
                // dialog.
                if (user.isValid() || SdkSession.getInstance().getLoginResult().account.loginOptional) {
                    dismiss();
                }
            }
        }
    }

    /**
     * Sends the device info, the current user's state, and a fixed key that selects the login
     * popup configuration. The response is parsed as PopupConfig and passed to the callback.
     */
    private static void requestLabelIndex(Callback<PopupConfig> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkSession.getInstance().getDeviceInfo());
        params.put("state", SdkSession.getInstance().getUser().state);
        params.put("key", "sdk_login_popup");

        HttpClient.post()
                .url(LABEL_INDEX_URL)
                .params(params)
                .execute(PopupConfig.class, callback);
    }

    private static class PopupConfig implements JsonResponse {

        String content, title;
        String buttonName;
        String buttonFunc;

        @Override
        public boolean isSuccess(int status, JSONObject json) {
            // Expects 200 under "code" with data under "result", using the same rule as
            // AgreementModel.
            return new JsonResultParser()
                    .expect(200, "code")
                    .dataKey("result")
                    .check(json);
        }

        @Override
        public void parse(JSONObject json) {
            content = json.optString("content");
            title = json.optString("title");

            // Only the first element of "buttons" is read. If the array or its first object is
            // missing, buttonName stays null and the positive button gets a null label.
            JSONArray buttons = json.optJSONArray("buttons");
            if (buttons != null) {
                final JSONObject confirm = buttons.optJSONObject(0);
                if (confirm != null) {
                    buttonName = confirm.optString("name");
                    buttonFunc = confirm.optString("func");
                }
            }
        }
    }
}

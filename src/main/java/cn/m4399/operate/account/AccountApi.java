package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.User;
import cn.m4399.operate.extension.index.HtmlDialogHelper;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.FileUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

import org.json.JSONArray;

/**
 * Compositor for account: register, login, and logout.
 */
public class AccountApi {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_LOGIN = 10;
    public static final int CODE_REGISTER = 20;
    public static final int CODE_BIND = 21;
    public static final int CODE_UNBIND = 22;
    public static final int CODE_SWITCH = 23;
    public static final int CODE_AUTH_FAILED = 24;

    private static final String SERVER_PATTERN = "[0-9]+";

    public static void logout() {
        SdkSession.getInstance().logout();
    }

    /**
     * @param activity The caller activity.
     * @param code     The caller code.
     * @param callback The login/register callback.
     */
    public static void register(Activity activity, int code, Callback<UserModel> callback) {
        // Registration is queued as a LoginRequest, while login below uses an AuthRequest. Both
        // are queued through the same LoginManager.
        LoginManager.getInstance().submit(new LoginRequest(activity, code, callback));
    }

    /**
     * @param activity The caller activity.
     * @param code     The caller code.
     * @param callback The login/register callback.
     */
    public static void login(Activity activity, int code, Callback<UserModel> callback) {
        LoginManager.getInstance().submit(new AuthRequest(activity, code, callback));
    }

    /**
     * Get current logged in user.
     */
    public static User currentUser() {
        // Assumes the session always holds a user model; the call fails if getUser returns null.
        return SdkSession.getInstance().getUser().toUser();
    }

    /**
     * Login with the given user model.
     *
     * @param activity    The activity caller.
     * @param currentUser The user to log in with.
     * @param code        The caller code.
     * @param callback    The callback of logged in.
     */
    public static void loginWithModel(Activity activity, UserModel currentUser, int code, final Callback<UserModel> callback) {
        // Skips the request queue and logs in directly with the given saved user.
        LoginManager.getInstance().loginWithSavedUser(activity, currentUser, code, callback);
    }

    public static void logoutAndNotify(boolean normal) {
        SessionHelper.logout(normal);
    }

    public static void handleLoginError(final Activity activity, int errorCode, final String message) {
        if (SdkSession.getInstance().isLoggedIn()) {
            // Only codes 606 to 609 reach the UI. Other codes, and any call made while no user is
            // logged in, are ignored without any message.
            if (errorCode == 606 || errorCode == 607 || errorCode == 608 || errorCode == 609) {
                // The dialog close, the message and the session change run on the UI thread,
                // because this method may be called from a network callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HtmlDialogHelper.sendCloseHtmlDialog(activity);
                        // The logout goes through SessionHelper.logout.
                        logoutAndNotify(false);
                        ActivityUtils.showMessage(message);
                    }
                });
            }
        }
    }

    public static void handleNotice(final Activity activity, int errorCode, final String message, JSONArray buttons) {
        if (SdkSession.getInstance().isLoggedIn()) {
            if (errorCode == 104) {
                // Runs the login-error path with code 606 and an empty message first, so the HTML
                // dialog is closed and the user is logged out before the confirm dialog
                // appears.
                handleLoginError(activity, 606, "");
                // Only the first button is read, and its name labels the single positive action.
                // If buttons is null or has no first object, this line throws.
                new ConfirmDialog(activity, new AbsDialog.Builder()
                        .message(message)
                        .positive(buttons.optJSONObject(0).optString("name"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming ends the process, so the dialog never hands control
                                // back to the caller.
                                FileUtils.killProcess(activity);
                            }
                        })
                ).show();
            } else {
                handleLoginError(activity, errorCode, message);
            }
        }
    }

    /**
     * Change the server of the current user.
     *
     * @param server Server ID, which should be numeric.
     */
    public static void changeServer(String server) {
        // Rejects "0", anything with a non-digit, and more than ten digits, so "12" is stored
        // while "0", "12a" and "12345678901" only show the error message. A null server throws
        // here, since matches is called on it.
        if ("0".equals(server) || !server.matches(SERVER_PATTERN) || server.length() > 10) {
            ActivityUtils.showMessage(ResUtils.string("m4399_ope_api_account_server_error"));
        } else {
            SdkSession.getInstance().getUser().setServer(server);
        }

    }
}

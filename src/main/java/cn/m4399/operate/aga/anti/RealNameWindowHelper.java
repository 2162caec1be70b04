/*
 * Fetches real-name window settings from a label-index endpoint and shows the matching dialog.
 * show chooses by the JSON type field: type 4 replaces the parent dialog with the secondary
 * dialog, and any other type keeps the parent and opens the primary info dialog on top. In both
 * cases confirming starts registration and closes the dialog on success. showInfoDialog shows the
 * info dialog alone, and requestOkWindow serves RealNameCallback. Each request sends device info,
 * user state and a fixed key that differs between the two requests.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.ExtraWindowInfo;
import cn.m4399.operate.OkWindowInfo;
import cn.m4399.operate.WindowInfo;
import cn.m4399.operate.WindowInfoResult;
import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;

/**
 * Builds and shows the real-name dialogs on the window info fetched from the label-index endpoint.
 * Each dialog registers a session-wide close-windows callback while it is showing and clears it
 * when it is dismissed.
 */
public class RealNameWindowHelper {
    private static final String LABEL_INDEX_URL = "https://m.4399api.com/openapiv2/label-index.html";

    private static void showPrimaryDialog(
            final Activity activity, final AgaDialog parentDialog,
            final AlResult<WindowInfoResult> result, final Callback<Void> nextWork
    ) {
        final WindowInfo windowInfo = new WindowInfo();
        windowInfo.parse(result.data().getJson());
        final InfoDialog infoDialog = new InfoDialog(activity, windowInfo);
        infoDialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close removes only the info dialog; the parent stays open.
                infoDialog.dismiss();
            }
        }).setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginThenDismiss(activity, infoDialog, nextWork);
            }
        }).setResultCallback(new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // The result callback and the close-windows callback both dismiss the info dialog
                // and the parent together.
                infoDialog.dismiss();
                parentDialog.dismiss();
            }
        });

        // Only one close-windows callback is held by the session, so this replaces any earlier one. The
        // dismiss listener below clears it again.
        SdkSession.getInstance().setCloseWindowsCallback(new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                infoDialog.dismiss();
                parentDialog.dismiss();
            }
        });

        infoDialog.show();
        // The listener is attached after show. It clears the session callback on every dismissal
        // path, including close, registration and the result callback.
        infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clear the callback once the dialog is gone.
                SdkSession.getInstance().setCloseWindowsCallback(null);
            }
        });
    }

    private static void showSecondaryDialog(
            final Activity activity, final AgaDialog parentDialog,
            AlResult<WindowInfoResult> result, final Callback<Void> nextWork
    ) {
        final ExtraWindowInfo extraWindowInfo = new ExtraWindowInfo();
        extraWindowInfo.parse(result.data().getJson());
        final ExtraDialog extraDialog = new ExtraDialog(activity, extraWindowInfo);
        extraDialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike the dismiss used by confirm and by the close-windows callback,
                // fires the listener below, which shows the parent again. Exceptions from that
                // show are printed and swallowed.
                extraDialog.cancel();
            }
        }).setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginThenDismiss(activity, extraDialog, nextWork);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    parentDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // This callback dismisses only the extra dialog. The parent was already dismissed in show
        // and is not restored here.
        SdkSession.getInstance().setCloseWindowsCallback(new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                extraDialog.dismiss();
            }
        });
        extraDialog.show();
        extraDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SdkSession.getInstance().setCloseWindowsCallback(null);
            }
        });
    }

    private static void loginThenDismiss(
            final Activity activity, final DialogInterface dialog, final Callback<Void> callback) {
        // On failure nothing happens: the dialog stays open and the callback is not called. A null
        // callback is allowed.
        AccountApi.register(activity, 21, new Callback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> result) {
                if (result.success()) {
                    dialog.dismiss();
                    // Notify the caller once registered
                    if (callback != null) {
                        callback.onResult(AlResult.OK);
                    }
                }
            }
        });
    }

    public static void show(
            final Activity activity,
            final AgaDialog parentDialog, final Callback<Void> nextWork
    ) {
        requestWindowInfo(new Callback<WindowInfoResult>() {
            @Override
            public void onResult(AlResult<WindowInfoResult> result) {
                // requestWindowInfo has already filtered on a code of 200; this also requires
                // success before either dialog is built.
                if (result.success()) {
                    if (result.data().getJson().optInt("type") == 4) {
                        // For type 4 the parent is dismissed before the secondary dialog appears,
                        // and cancelling that dialog shows the parent again.
                        parentDialog.dismiss();
                        showSecondaryDialog(activity, parentDialog, result, nextWork);
                    } else {
                        showPrimaryDialog(activity, parentDialog, result, nextWork);
                    }
                }
            }
        });
    }

    /**
     * Shows the info dialog on its own, with no parent, no confirm listener and no close-windows
     * callback.
     */
    public static void showInfoDialog(final Activity activity) {
        requestWindowInfo(new Callback<WindowInfoResult>() {
            @Override
            public void onResult(AlResult<WindowInfoResult> result) {
                if (result.success()) {
                    final WindowInfo windowInfo = new WindowInfo();
                    windowInfo.parse(result.data().getJson());
                    final InfoDialog infoDialog = new InfoDialog(activity, windowInfo);
                    infoDialog.setOnCloseClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            infoDialog.dismiss();
                        }
                    });
                    infoDialog.show();
                }
            }
        });
    }

    private static void requestWindowInfo(final Callback<WindowInfoResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkSession.getInstance().getDeviceInfo());
        params.put("state", SdkSession.getInstance().getUser().state);
        params.put("key", "sdk_smrz_window_v2");

        HttpClient.create().url(LABEL_INDEX_URL).params(params).execute(WindowInfoResult.class, new Callback<WindowInfoResult>() {
            @Override
            public void onResult(AlResult<WindowInfoResult> result) {
                // Only a result code of 200 is forwarded. Any other code shows the message, and
                // the callback is never called.
                if (result.code() == 200) {
                    callback.onResult(result);
                } else {
                    ActivityUtils.showMessage(result.message());
                }
            }
        });
    }

    static void requestOkWindow(final Callback<OkWindowInfo> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkSession.getInstance().getDeviceInfo());
        params.put("state", SdkSession.getInstance().getUser().state);
        params.put("key", "sdk_smrz_window_ok");

        // Every result, failures included, is forwarded. This lets RealNameCallback fall back to
        // server verification when the request fails.
        HttpClient.create().url(LABEL_INDEX_URL).params(params).execute(OkWindowInfo.class, new Callback<OkWindowInfo>() {
            @Override
            public void onResult(AlResult<OkWindowInfo> result) {
                callback.onResult(result);
            }
        });
    }
}

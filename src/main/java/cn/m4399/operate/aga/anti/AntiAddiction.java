/*
 * Turns the parts of a LoginResult into windows: each part that is present gets its own window, so
 * one answer can show several at once. The main window's buttons go through action and perform,
 * which pick the step by the item's func. The manual-check window and the switch func share
 * switchAccount, which closes a window only after a new login succeeds.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.AgaConfig;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.component.AgreementLinkHandler;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.FileUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * Shows the anti-addiction windows that came with a user's anti-cheat answer. Each button does what
 * its "func" says: "realname" opens the real-name window, "switch" logs in with another account,
 * "quit" ends the game; any other closes the window.
 */
public class AntiAddiction {
    private AntiAddiction() {
    }

    /**
     * Shows the windows that came with {@code answer}: the anti-addiction window, the tip, the
     * window of a real name under manual check and the bubble over the game.
     */
    public static void show(final Activity activity, LoginResult answer) {
        // Nothing is shown when ActivityUtils rejects the activity.
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        if (answer.window != null) {
            show(activity, answer.window);
        }
        if (answer.tip != null) {
            new AntiTipDialog(activity, answer.tip, new AbsDialog.Builder()
                    .layout(ResUtils.layout("m4399_ope_aga_tip_dialog"))
                    .width(ResUtils.dimen("m4399_dialog_width_normal"))).show();
        }
        if (answer.manualCheck != null) {
            final AuthManualCheckDialog dialog = new AuthManualCheckDialog(activity, answer.manualCheck);
            dialog.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the window's body switches account rather than closing the window.
                    switchAccount(activity, dialog);
                }
            }).show();
        }
        if (answer.bubble != null) {
            AntiBubbleHelper.createAntiBubble(activity, answer.bubble, new Callback<String>() {
                @Override
                public void onResult(AlResult<String> link) {
                    // The bubble's callback gets the link to open as the result's data.
                    AgreementLinkHandler.open(activity, this, link.data());
                }
            }).show(true);
        }
    }

    private static void show(final Activity activity, final AgaConfig config) {
        // A one-element array lets the listeners built before the dialog reach it once shown[0] is
        // set; they read it only on a click, which comes after the assignment.
        final AgaDialog[] shown = new AgaDialog[1];
        View.OnClickListener detail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementLinkHandler.open(activity, shown[0], config.detail.url);
            }
        };
        // The negative item's action goes before the positive one, in the order AgaDialog's
        // constructor takes them.
        shown[0] = new AgaDialog(activity, config, detail, action(activity, shown, config.negative),
                action(activity, shown, config.positive));
        shown[0].show();
    }

    private static DialogInterface.OnClickListener action(final Activity activity,
                                                          final AgaDialog[] shown, final LoginResult.Item item) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                perform(activity, shown[0], item.func);
            }
        };
    }

    private static void perform(Activity activity, final AgaDialog dialog, String func) {
        if ("realname".equals(func)) {
            // The real-name window closes this one once its callback runs, whatever the result.
            RealNameWindowHelper.show(activity, dialog, new Callback<Void>() {
                @Override
                public void onResult(AlResult<Void> result) {
                    dialog.dismiss();
                }
            });
        } else if ("switch".equals(func)) {
            switchAccount(activity, dialog);
        } else if ("quit".equals(func)) {
            // quit ends the process without closing the window first.
            FileUtils.killProcess(activity);
        } else {
            // An unknown or null func just closes the window.
            dialog.dismiss();
        }
    }

    /** Logs in with another account; the window goes once that is done. */
    private static void switchAccount(Activity activity, final DialogInterface dialog) {
        AccountApi.register(activity, AccountApi.CODE_BIND, new Callback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> result) {
                // A failed login leaves the window open so the player can still choose.
                if (result.success()) {
                    dialog.dismiss();
                }
            }
        });
    }
}

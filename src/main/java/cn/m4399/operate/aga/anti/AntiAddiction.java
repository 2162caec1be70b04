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

/**
 * Shows the anti-addiction window that came with a user's anti-cheat answer. Each button does what
 * its "func" says: "realname" opens the real-name window, "switch" logs in with another account,
 * "quit" ends the game; any other closes the window.
 */
public class AntiAddiction {
    private AntiAddiction() {
    }

    public static void show(final Activity activity, final AgaConfig config) {
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        final AgaDialog[] shown = new AgaDialog[1];
        View.OnClickListener detail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementLinkHandler.open(activity, shown[0], config.detail.url);
            }
        };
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
            RealNameWindowHelper.show(activity, dialog, new Callback<Void>() {
                @Override
                public void onResult(AlResult<Void> result) {
                    dialog.dismiss();
                }
            });
        } else if ("switch".equals(func)) {
            AccountApi.register(activity, AccountApi.CODE_BIND, new Callback<UserModel>() {
                @Override
                public void onResult(AlResult<UserModel> result) {
                    if (result.success()) {
                        dialog.dismiss();
                    }
                }
            });
        } else if ("quit".equals(func)) {
            FileUtils.killProcess(activity);
        } else {
            dialog.dismiss();
        }
    }
}

/*
 * Builds a non-cancelable alert with the model's message and a text field. OK reports the typed
 * answer with the captcha id as a RetValue, and Cancel reports a failed result whose message is
 * the m4399_ope_verify_cancelled string. launch only forwards to show.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;

/**
 * Asks the user the captcha of a VerifyModel; a cancel answers with m4399_ope_verify_cancelled.
 */
public class VerifyDialogLauncher {
    public void show(Activity activity, final VerifyModel model, String uid, final Callback<RetValue> callback) {
        final EditText input = new EditText(activity);
        input.setHint(model.captchaUrl);
        // Not cancelable, so back presses and outside touches don't close it, and the callback
        // hears from one of the two buttons.
        new AlertDialog.Builder(activity)
                .setMessage(model.message)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is sent as typed: untrimmed and possibly empty.
                        callback.onResult(new AlResult<>(AlResult.OK,
                                new RetValue(model.captchaId, input.getText().toString())));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The failed result carries no RetValue, only the cancel message.
                        callback.onResult(new AlResult<RetValue>(18, false,
                                ResUtils.getString(ResUtils.stringId("m4399_ope_verify_cancelled"))));
                    }
                })
                .show();
    }

    public void launch(Activity activity, VerifyModel model, String uid, Callback<RetValue> callback) {
        show(activity, model, uid, callback);
    }
}

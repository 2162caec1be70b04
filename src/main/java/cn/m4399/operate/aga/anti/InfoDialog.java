/*
 * Fills the real-name layout from a WindowInfo and wires its buttons: close and confirm appear
 * only when a listener was set, and submit sends the trimmed name and id to RealNameVerifier. A
 * failed check shows its message as a toast, and a passed one goes to the result callback. The
 * window itself stays open until a listener or the close broadcast of CloseDialog closes it.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.WindowInfo;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;

/**
 * The real-name window: the player gives a name and an id number, which RealNameVerifier checks;
 * the result callback hears of a real name the platform took. Its link logs in with another
 * account.
 */
class InfoDialog extends CloseDialog {
    private final Activity activity;
    private final WindowInfo info;
    private View.OnClickListener closeListener, confirmListener;
    private Callback<Void> resultCallback;

    InfoDialog(Activity activity, WindowInfo info) {
        super(activity, new Builder()
                .layout(ResUtils.layout("m4399_ope_aga_info_dialog"))
                .width(ResUtils.dimen("m4399_ope_support_dialog_width"))
                .cancelable(false));
        this.activity = activity;
        this.info = info;
        setOwnerActivity(activity);
    }

    InfoDialog setOnCloseClickListener(View.OnClickListener listener) {
        closeListener = listener;
        return this;
    }

    InfoDialog setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
        return this;
    }

    InfoDialog setResultCallback(Callback<Void> callback) {
        resultCallback = callback;
        return this;
    }

    @Override
    protected void initView() {
        setText(ResUtils.id("m4399_ope_id_tv_title"), info.title);
        setText(ResUtils.id("m4399_ope_id_tv_content"), info.content);
        final EditText name = findViewById(ResUtils.id("m4399_ope_id_et_name"));
        final EditText id = findViewById(ResUtils.id("m4399_ope_id_et_id"));
        name.setHint(info.nameHint);
        id.setHint(info.idHint);
        showText((TextView) findViewById(ResUtils.id("m4399_ope_id_tv_submit")), info.submit, 0);
        // A null listener hides its button rather than leaving a button that does nothing.
        setViewVisible(ResUtils.id("m4399_ope_id_iv_close"), closeListener != null);
        setOnClick(ResUtils.id("m4399_ope_id_iv_close"), closeListener);
        setViewVisible(ResUtils.id("m4399_ope_id_tv_confirm"), confirmListener != null);
        setText(ResUtils.id("m4399_ope_id_tv_confirm"), info.confirm);
        setOnClick(ResUtils.id("m4399_ope_id_tv_confirm"), confirmListener);
        setOnClick(ResUtils.id("m4399_ope_id_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so a name typed with spaces around it is sent without
                // them; empty input still goes to the verifier.
                RealNameVerifier.verifyIdentity(activity, name.getText().toString().trim(),
                        id.getText().toString().trim(), InfoDialog.this, null,
                        new Callback<RealNameVerifier.RealNameResult>() {
                            @Override
                            public void onResult(AlResult<RealNameVerifier.RealNameResult> result) {
                                // On failure the window stays open with the entered text, so the
                                // player can correct it.
                                if (!result.success()) {
                                    ActivityUtils.showToast(result.message());
                                } else if (resultCallback != null) {
                                    resultCallback.onResult(AlResult.OK);
                                }
                            }
                        });
            }
        });
    }
}

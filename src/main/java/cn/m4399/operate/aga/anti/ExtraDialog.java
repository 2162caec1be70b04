/*
 * A window built from the real-name info layout with its form hidden, so it shows only a title,
 * text, a close icon and a confirm button whose actions come from the two setters.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.ExtraWindowInfo;
import cn.m4399.operate.support.ResUtils;

/**
 * The real-name window of type 4: it only tells, and its link logs in with another account.
 */
class ExtraDialog extends CloseDialog {
    private final ExtraWindowInfo info;
    private View.OnClickListener closeListener, confirmListener;

    ExtraDialog(Activity activity, ExtraWindowInfo info) {
        super(activity, new Builder()
                .layout(ResUtils.layout("m4399_ope_aga_info_dialog"))
                .width(ResUtils.dimen("m4399_ope_support_dialog_width")));
        this.info = info;
        setOwnerActivity(activity);
    }

    /**
     * Both setters return the dialog for chaining and only store the listener; initView reads the
     * fields, so a listener set after it runs never reaches the button.
     */
    ExtraDialog setOnCloseClickListener(View.OnClickListener listener) {
        closeListener = listener;
        return this;
    }

    ExtraDialog setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    protected void initView() {
        setText(ResUtils.id("m4399_ope_id_tv_title"), info.title);
        setText(ResUtils.id("m4399_ope_id_tv_content"), info.content);
        // Same layout as InfoDialog, so the name and id form is hidden here.
        setViewVisible(ResUtils.id("m4399_ope_id_ll_form"), false);
        setOnClick(ResUtils.id("m4399_ope_id_iv_close"), closeListener);
        setText(ResUtils.id("m4399_ope_id_tv_confirm"), info.confirm);
        setOnClick(ResUtils.id("m4399_ope_id_tv_confirm"), confirmListener);
    }
}

package cn.m4399.operate.support.app;

import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.operate.support.ResUtils;

/**
 * A dialog with up to two action buttons, m4399_id_tv_negative and m4399_id_tv_positive, bound to
 * the builder's negative and positive actions.
 */
public abstract class ActionDialog extends AbsDialog {

    public ActionDialog(Context context, Builder builder) {
        super(context, builder);
    }

    @Override
    protected void setupFrame() {
        // The buttons get their texts and listeners before the base frame setup runs.
        linkifyButtons();
        super.setupFrame();
    }

    /**
     * Puts the actions' texts on the buttons and links their clicks to the listeners.
     */
    protected void linkifyButtons() {
        // Each action passes its text, its text id and its listener, tagged with the
        // DialogInterface button constant it stands for.
        bindButton(ResUtils.id("m4399_id_tv_negative"), builder.negativeText, builder.negativeId,
                builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        bindButton(ResUtils.id("m4399_id_tv_positive"), builder.positiveText, builder.positiveId,
                builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
    }
}

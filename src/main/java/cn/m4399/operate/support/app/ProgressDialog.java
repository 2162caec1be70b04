/*
 * Shows a message under a spinning ring that the player cannot dismiss. The builder fixes the
 * layout and theme and turns off cancelling. The spin starts in onStart and is cancelled in
 * releaseContent.
 */
package cn.m4399.operate.support.app;

import android.animation.Animator;
import android.content.Context;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.component.progress.ProgressAnimator;

/**
 * A spinning ring with a message, shown while the SDK waits; it cannot be closed by a touch
 * outside.
 */
public class ProgressDialog extends AbsDialog {
    private final CharSequence message;
    private Animator spin;

    public ProgressDialog(Context context, int messageId) {
        // getText resolves the resource id on the spot, so an unknown id throws
        // Resources.NotFoundException here.
        this(context, context.getText(messageId));
    }

    public ProgressDialog(Context context, CharSequence message) {
        super(context, new Builder()
                .layout(ResUtils.layout("m4399_ope_support_progress_dialog"))
                .theme(ResUtils.style("m4399.Operate.Theme.Dialog.Progress"))
                .cancelable(false));
        this.message = message;
        // Together with cancelable(false), this means neither back nor a touch outside the dialog
        // closes it.
        setCanceledOnTouchOutside(false);
    }

    public static ProgressDialog create(Context context, int messageId) {
        // Returns the dialog without showing it, unlike show.
        return new ProgressDialog(context, messageId);
    }

    public static ProgressDialog show(Context context, int messageId) {
        return show(context, context.getText(messageId));
    }

    public static ProgressDialog show(Context context, CharSequence message) {
        ProgressDialog dialog = new ProgressDialog(context, message);
        dialog.show();
        return dialog;
    }

    @Override
    protected void initViews() {
        showText(findViewById(ResUtils.id("m4399_ope_id_tv_message")), message, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One round per second gives a 1000 ms turn. The two-argument getColor needs API level 23
        // or later.
        spin = ProgressAnimator.start(findViewById(ResUtils.id("m4399_ope_id_iv_progress")),
                getContext().getResources().getColor(ResUtils.colorId("m4399_ope_color_progress"), null), 1);
    }

    @Override
    protected void releaseContent() {
        if (spin != null) {
            // Cancelling ends the infinite repeat, and clearing the field makes a second release
            // do nothing.
            spin.cancel();
            spin = null;
        }
    }
}

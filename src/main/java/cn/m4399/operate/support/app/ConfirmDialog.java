/*
 * Puts default values into the builder before the base dialog receives it, then fills the title
 * and message views before ActionDialog binds the action buttons. Only a zero layout and a WRAP
 * width are replaced, so values the caller set stay as they are.
 */
package cn.m4399.operate.support.app;

import android.content.Context;

import cn.m4399.operate.support.ResUtils;

/**
 * Asks the player to confirm: a title, a message and the builder's actions. Without a layout of
 * its own in the builder it uses m4399_ope_support_confirm_dialog.
 */
public class ConfirmDialog extends ActionDialog {

    public ConfirmDialog(Context context, Builder builder) {
        // withDefaults runs inside the super call because no statement may come before it, so the
        // builder already holds its layout and width when AbsDialog gets it.
        super(context, withDefaults(builder));
    }

    public ConfirmDialog(Context context, Builder builder, CharSequence message) {
        this(context, builder.message(message));
    }

    public ConfirmDialog(Context context, Builder builder, CharSequence title, CharSequence message) {
        this(context, builder.title(title).message(message));
    }

    /**
     * The builder is changed in place and returned, so the caller's builder keeps these defaults
     * too.
     */
    private static Builder withDefaults(Builder builder) {
        if (builder.layout == 0) {
            builder.layout(ResUtils.layout("m4399_ope_support_confirm_dialog"));
        }
        if (builder.width == Builder.WRAP) {
            builder.width(ResUtils.dimen("m4399_ope_support_dialog_width"));
        }
        return builder;
    }

    @Override
    protected void setupFrame() {
        showText(findViewById(ResUtils.id("m4399_ope_id_tv_title")), builder.title, 0);
        showText(findViewById(ResUtils.id("m4399_ope_id_tv_message")), builder.message,
                builder.messageId);
        // The texts are set first, then ActionDialog binds the buttons before AbsDialog's own
        // frame setup.
        super.setupFrame();
    }
}

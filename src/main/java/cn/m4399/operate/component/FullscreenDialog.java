/*
 * Provides a non-cancelable, full-width, full-screen dialog frame whose subclasses supply the
 * content and the back action. initViews, which subclasses cannot override, applies the landscape
 * cutout setting, lets attachContent fill the container and then wires the back button to onBack.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import cn.m4399.operate.extension.index.WindowLayoutHelper;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

public abstract class FullscreenDialog extends AbsDialog {

    public FullscreenDialog(Context context) {
        super(context, new AbsDialog.Builder()
                .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .layout(ResUtils.layout("m4399_ope_fullscreen_dialog"))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .cancelable(false));
    }

    protected abstract void attachContent(FrameLayout container);

    protected abstract void onBack();

    @Override
    protected final void initViews() {
        WindowLayoutHelper.applyLandscapeCutout(getWindow());
        attachContent(findViewById(ResUtils.id("m4399_ope_id_fl_container")));

        ImageButton back = findViewById(ResUtils.id("m4399_ope_id_ibtn_back"));
        // Raised after the content is attached, so the back button stays drawn over whatever
        // attachContent added.
        back.bringToFront();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    protected void initData() {
    }
}

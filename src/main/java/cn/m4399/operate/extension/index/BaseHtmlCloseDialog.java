/*
 * Shows a web page in a full-width dialog that dismisses itself on the shared close broadcast or a
 * background tap. show registers a receiver for HtmlDialogHelper's close filter on the owner
 * activity, and dismiss unregisters it from the same activity, so both rely on the owner set in
 * the constructor. setupViews adds the account bridge and landscape cutout handling, and applies
 * padding chosen by fullWidth. Subclasses can override onLayoutClick.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.ResUtils;

public abstract class BaseHtmlCloseDialog extends HtmlDialog {
    private BroadcastReceiver closeReceiver;
    /**
     * Fixed at construction and used only as the padding switch in setupViews.
     */
    private final boolean fullWidth;

    public BaseHtmlCloseDialog(Activity activity, boolean fullWidth, String url, int style) {
        super(activity, url, style, new AbsDialog.Builder()
                .layout(ResUtils.layout("m4399_ope_uc_general_html"))
                .cancelable(true)
                .animation(ResUtils.style("m4399.Operate.Anim.New.UserCenterDialog"))
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .theme(ResUtils.style("m4399.Operate.UserCenterDialog.Theme")));
        // show registers the receiver and dismiss unregisters it, both on the owner activity.
        setOwnerActivity(activity);
        this.fullWidth = fullWidth;
    }

    private void registerCloseReceiver(Activity activity) {
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // dismiss also unregisters this receiver, so one broadcast both closes the
                    // dialog and stops it listening.
                    dismiss();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        };
        activity.registerReceiver(closeReceiver, HtmlDialogHelper.buildCloseHtmlFilter());
    }

    @Override
    public void show() {
        super.show();
        // A second show while the receiver is live does not register another one.
        if (closeReceiver == null) {
            registerCloseReceiver(getOwnerActivity());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Runs after super.dismiss; the field is cleared, so later dismiss calls skip the
        // unregister.
        if (closeReceiver != null) {
            getOwnerActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        WindowLayoutHelper.applyLandscapeCutout(getWindow());
        webView.addJsInterface(
                new BaseCornerFragment.AccountActionJsInterface(), "accountAction");

        // Tap to close.
        RelativeLayout parent = findViewById(ResUtils.id("m4399_ope_id_rl_parent"));
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLayoutClick();
            }
        });
        HtmlDialogHelper.applyHtmlDialogPadding(getOwnerActivity(), parent, fullWidth);
    }

    protected void onLayoutClick() {
        // Broadcasts rather than dismissing directly, so this dialog and every other listener on
        // the close filter close together.
        HtmlDialogHelper.sendCloseHtmlDialog(getOwnerActivity());
    }
}

/*
 * Shows a tip dialog with title, destroy and tip texts taken from a TipInfo. The dialog is its own
 * link callback, so a link tapped in any of the three texts is handed, with the owner activity, to
 * the agreement link handler. Building the view also notifies the float-ball manager. An optional
 * listener hears touch-downs that reach the dialog itself.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.view.MotionEvent;

import cn.m4399.operate.TipInfo;
import cn.m4399.operate.component.AgreementLinkHandler;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

class AntiTipDialog extends CloseDialog implements Callback<String> {
    private final TipInfo info;
    private TouchListener touchListener;

    AntiTipDialog(Activity activity, TipInfo info, AbsDialog.Builder builder) {
        super(activity, builder);
        this.info = info;

        // Touches outside do not close it. The owner activity is stored because onResult reads it
        // back through getOwnerActivity.
        setCanceledOnTouchOutside(false);
        setOwnerActivity(activity);
    }

    @Override
    public void onResult(AlResult<String> result) {
        AgreementLinkHandler.handle(getOwnerActivity(), this, result.data());
    }

    @Override
    protected void initView() {
        AlignTextView title = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_title"));
        AlignTextView remaining = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_destroy"));
        AlignTextView refuse = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_tip"));
        title.setContent(info.title, ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
        remaining.setContent(info.destroyText, ResUtils.color("m4399_ope_color_ffa92d"), 4f, 14);
        refuse.setContent(info.tipText, ResUtils.color("m4399_ope_color_bbbbbb"), 3f, 12);
        title.setOnALabelClick(this);
        remaining.setOnALabelClick(this);
        refuse.setOnALabelClick(this);
        // This runs while the view is being set up, so the float-ball manager hears of the tip
        // each time the views are initialised.
        SdkSession.getInstance().getFloatBallManager().onTipShown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN reaches the listener, once per gesture. Every event still goes on to
        // the superclass, so the listener never changes the return value.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns this so the call can be chained after construction; passing null stops the
     * forwarding.
     */
    public AntiTipDialog setTouchListener(TouchListener listener) {
        this.touchListener = listener;
        return this;
    }
}

/*
 * Shows a dialog built from a ManualCheckInfo. onCreate looks up each view by resource name,
 * bindContent fills the text and decides which rows and separators are visible, and
 * bindClickListeners attaches handlers. The close and account-layout listeners are read only once,
 * inside onCreate, so setCloseClickListener and setLayoutClickListener must be called before the
 * dialog is created. Taps on review, foreign real-name and appeal open full-screen web pages in
 * OperateActivity, with URLs built from the current session user. The dialog is also passed as the
 * label-click handler, and onResult forwards the received string to AgreementLinkHandler.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.LinkInfo;
import cn.m4399.operate.ManualCheckInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.AgreementLinkHandler;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

class AuthManualCheckDialog extends CloseDialog implements View.OnClickListener, Callback<String> {
    /**
     * Source of every text, URL, visibility flag and dim amount shown; fixed at construction.
     */
    private final ManualCheckInfo info;
    /**
     * Both listeners stay null until their setters run; a null one is still handed to
     * setOnClickListener in bindClickListeners.
     */
    private View.OnClickListener closeListener;
    private View.OnClickListener layoutListener;
    /**
     * Unlike the two click listeners, this one is read on each touch event, so it can be set or
     * replaced at any time.
     */
    private TouchListener touchListener;

    AuthManualCheckDialog(Activity ctx, ManualCheckInfo info) {
        // Width comes from the portrait or landscape dimension, chosen from the SDK config at
        // construction time.
        super(ctx, new AbsDialog.Builder()
                .layout(ResUtils.layoutId("m4399_ope_auth_manual_check_dialog"))
                .width(ResUtils.dimen(OperateCenter.getInstance().getConfig().isPortrait() ?
                        "m4399_ope_aga_guest_auth_w_port" : "m4399_ope_aga_guest_auth_w_land")));
        // This activity is what getOwnerActivity returns later, when onClick and onResult launch
        // web pages from the dialog.
        setOwnerActivity(ctx);
        this.info = info;
    }

    private void bindContent(ImageView iv_close,
                             LinearLayout ll_account,
                             TextView tv_account,
                             AlignTextView atv_title,
                             AlignTextView atv_warn_tip,
                             AlignTextView atv_tip,
                             TextView tv_review,
                             AlignTextView atv_foreign,
                             AlignTextView atv_appeal,
                             AlignTextView atv_destroy) {

        // An empty or null close URL hides the close icon; the URL itself is not used here, since
        // a tap is handled by closeListener.
        iv_close.setVisibility(TextUtils.isEmpty(info.close.url) ? View.GONE : View.VISIBLE);

        // show or hide account layout.
        ManualCheckInfo.Account account = info.account;
        // INVISIBLE rather than GONE keeps the row's space in the layout; the name is set even
        // when the row is hidden.
        ll_account.setVisibility(account.shown ? View.VISIBLE : View.INVISIBLE);
        tv_account.setText(account.name);

        atv_title.setContent(info.title, ResUtils.color("m4399_ope_color_333333"), 3f, 15);

        ImageView iv_warn_tip = findViewById(ResUtils.viewId("m4399_ope_id_iv_warn_tip"));
        atv_warn_tip.setContent(info.warnTip, ResUtils.color("m4399_ope_color_ff5b45"), 2f, 12);
        // Only warnIcon == 1 shows the icon; 0 or any other value hides it.
        iv_warn_tip.setVisibility(info.warnIcon == 1 ? View.VISIBLE : View.GONE);
        // The warning row reads the visibility that setContent and the line above left on its two
        // children, so it must run after both; it collapses only when both are hidden.
        findViewById(ResUtils.viewId("m4399_ope_id_ll_warn_tip"))
                .setVisibility(iv_warn_tip.getVisibility() == View.VISIBLE
                        || atv_warn_tip.getVisibility() == View.VISIBLE
                        ? View.VISIBLE : View.GONE);

        atv_tip.setContent(info.tip, ResUtils.color("m4399_ope_color_bbbbbb"), 2f, 13);
        // Abroad real-name and appeal.
        atv_foreign.setContent(info.foreign.text, ResUtils.color("m4399_ope_color_primary"), 2f, 13);
        atv_appeal.setContent(info.appeal.text, ResUtils.color("m4399_ope_color_primary"), 2f, 13);

        // The divider between the two links appears only when both are visible, while the row
        // holding them (next statement) appears when either is.
        findViewById(ResUtils.viewId("m4399_ope_id_view_line")).setVisibility(
                atv_foreign.getVisibility() == View.VISIBLE && atv_appeal.getVisibility() == View.VISIBLE
                        ? View.VISIBLE : View.GONE);
        findViewById(ResUtils.viewId("m4399_ope_id_ll_link")).setVisibility(
                atv_foreign.getVisibility() == View.VISIBLE || atv_appeal.getVisibility() == View.VISIBLE
                        ? View.VISIBLE : View.GONE);

        // A null or empty review text removes the review view from the layout.
        setTextOrHide(tv_review, info.review.text);

        // Destroy tip.
        atv_destroy.setContent(info.destroy.text, ResUtils.color("m4399_ope_color_bbbbbb"), 2f, 11);
    }

    /**
     * Returns this for chaining; must be called before the dialog is created, because
     * bindClickListeners copies the field only once.
     */
    AuthManualCheckDialog setLayoutClickListener(View.OnClickListener listener) {
        layoutListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Review page URL: the page URL is a format string whose specifiers are filled with uid,
        // access token and login account state, in that order. Expects the session to hold a user
        // and a login result.
        if (v.getId() == ResUtils.viewId("m4399_ope_id_tv_review")) {
            SdkSession sdkSession = SdkSession.getInstance();
            UserModel user = sdkSession.getUser();
            HtmlFullScreenFragment54.builder()
                    .fragment(ForeignFragment.class)
                    .type(1)
                    .url(String.format(this.info.review.pageUrl, user.uid,
                            user.accessToken, sdkSession.getLoginResult().account.state))
                    .start(getOwnerActivity(), OperateActivity.class);
        } else if (v.getId() == ResUtils.viewId("m4399_ope_id_atv_foreign")) {
            SdkSession sdkSession = SdkSession.getInstance();
            UserModel user = sdkSession.getUser();
            HtmlFullScreenFragment54.builder()
                    .fragment(ForeignFragment.class)
                    .type(1)
                    .url(String.format(info.foreign.url, user.uid,
                            user.accessToken, sdkSession.getLoginResult().account.state))
                    .start(getOwnerActivity(), OperateActivity.class);
        } else if (v.getId() == ResUtils.viewId("m4399_ope_id_atv_link")) {
            LinkInfo link = info.appeal;
            String url = link.url;
            // Only URLs that match this feedback path get udid, uid and access token appended.
            // They are joined with "&", so they extend an existing query string. Other URLs,
            // including null, go through unchanged.
            if (url != null && url.contains("my.vendor.example/feedback/")) {
                url = link.url
                        + "&udid=" + SdkSession.getInstance().getUdid()
                        + "&uid=" + SdkSession.getInstance().getUser().uid
                        + "&accessToken=" + SdkSession.getInstance().getUser().accessToken;
            }
            // Unlike the other two branches, the appeal page is hosted in UCFragment.
            HtmlFullScreenFragment54.builder()
                    .fragment(UCFragment.class)
                    .type(1)
                    .url(url)
                    .start(getOwnerActivity(), OperateActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tapping outside the dialog does not dismiss it; closing goes through the close icon's
        // listener.
        setCanceledOnTouchOutside(false);

        ImageView iv_close = findViewById(ResUtils.viewId("m4399_ope_id_iv_close"));
        LinearLayout ll_account = findViewById(ResUtils.viewId("m4399_ope_id_ll_account"));
        TextView tv_account = findViewById(ResUtils.viewId("m4399_ope_id_tv_account"));
        AlignTextView atv_title = findViewById(ResUtils.viewId("m4399_ope_id_atv_title"));
        AlignTextView atv_warn_tip = findViewById(ResUtils.viewId("m4399_ope_id_atv_warn_tip"));
        AlignTextView atv_tip = findViewById(ResUtils.viewId("m4399_ope_id_atv_tip"));
        AlignTextView atv_foreign = findViewById(ResUtils.viewId("m4399_ope_id_atv_foreign"));
        // Looked up by the atv_link id, which is why onClick tests that id for appeal taps.
        AlignTextView atv_appeal = findViewById(ResUtils.viewId("m4399_ope_id_atv_link"));
        TextView tv_review = findViewById(ResUtils.viewId("m4399_ope_id_tv_review"));
        AlignTextView atv_destroy = findViewById(ResUtils.viewId("m4399_ope_id_atv_destroy"));

        bindContent(iv_close, ll_account, tv_account, atv_title, atv_warn_tip, atv_tip, tv_review,
                atv_foreign, atv_appeal, atv_destroy);
        // Listener fields are read at this point, so setters called after onCreate have no effect
        // on these views.
        bindClickListeners(iv_close, ll_account, atv_title, atv_warn_tip, atv_tip, tv_review,
                atv_appeal, atv_foreign, atv_destroy);
        // Applies the dim level carried in info to the window behind the dialog.
        setDimAmount(info.dimAmount);

        // Tells the float ball manager that a dialog is now showing.
        SdkSession.getInstance().getFloatBallManager().onDialogShown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN reaches the listener, so it fires once per gesture. The event is still
        // passed to super, so the listener cannot consume it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null) {
                touchListener.onTouch(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The parameter named info shadows the field; it is the text to show, not the ManualCheckInfo.
     */
    private void setTextOrHide(TextView tv_review, String info) {
        if (TextUtils.isEmpty(info)) {
            tv_review.setVisibility(View.GONE);
        } else {
            tv_review.setVisibility(View.VISIBLE);
            tv_review.setText(info);
        }
    }

    private void setDimAmount(float dimAmount) {
        Window window = getWindow();
        // The window's attributes are changed and then set back, because changing the returned
        // copy alone does not update the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = dimAmount;
        window.setAttributes(lp);
    }

    private void bindClickListeners(
            ImageView iv_close,
            LinearLayout ll_account,
            AlignTextView atv_title,
            AlignTextView atv_warn_tip,
            AlignTextView atv_tip,
            TextView tv_review,
            AlignTextView atv_appeal,
            AlignTextView atv_foreign,
            AlignTextView atv_destroy) {
        iv_close.setOnClickListener(closeListener);
        ll_account.setOnClickListener(layoutListener);

        // These three views send taps to onClick. The appeal and foreign views also take inline
        // label clicks, below.
        atv_appeal.setOnClickListener(this);
        tv_review.setOnClickListener(this);
        atv_foreign.setOnClickListener(this);

        atv_title.setOnALabelClick(this);
        atv_warn_tip.setOnALabelClick(this);
        atv_tip.setOnALabelClick(this);
        atv_appeal.setOnALabelClick(this);
        atv_foreign.setOnALabelClick(this);
        atv_destroy.setOnALabelClick(this);
    }

    AuthManualCheckDialog setCloseClickListener(View.OnClickListener listener) {
        this.closeListener = listener;
        return this;
    }

    AuthManualCheckDialog setTouchListener(TouchListener listener) {
        this.touchListener = listener;
        return this;
    }

    @Override
    public void onResult(AlResult<String> result) {
        // Passes the clicked label's string to AgreementLinkHandler, together with the owner
        // activity and this dialog.
        AgreementLinkHandler.handle(getOwnerActivity(), this, result.data());
    }
}

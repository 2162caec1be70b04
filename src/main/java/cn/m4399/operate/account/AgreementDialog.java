/*
 * Shows a non-cancelable agreement dialog whose two text blocks and two buttons come from an
 * AgreementModel. Each button's label decides whether it is shown, and its action string is routed
 * through handleAction to one of three outcomes. Links tapped inside either text block come back
 * through this class's Callback<String> side and are opened by AgreementLinkHandler against the
 * owner activity. The caller's Callback<Void> gets one result per recognized action: OK, a
 * disagreement failure with code 1, or a quit failure with code 5. A preference flag marks
 * agreement as pending from construction until the OK action clears it.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.m4399.operate.Prefs;
import cn.m4399.operate.component.AgreementLinkHandler;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

/** Dialog that shows the tips of use. */
class AgreementDialog extends AbsDialog implements Callback<String> {

    private final Callback<Void> callback;
    private final AgreementModel agreement;

    /**
     * Turning off both back-cancel and outside-touch cancel leaves the button actions as the only
     * way to close the dialog. The owner activity is stored so that onFinished can hand it to the
     * link handler.
     */
    AgreementDialog(Activity activity, AgreementModel agreement, Callback<Void> callback) {
        super(
                activity,
                new AbsDialog.Builder()
                        .layout(ResUtils.layout("m4399_ope_account_agreement_dialog"))
                        .cancelable(false)
                        .width(ResUtils.dimen("m4399_dialog_width_medium")));

        setCanceledOnTouchOutside(false);
        setOwnerActivity(activity);

        this.agreement = agreement;
        this.callback = callback;

        // Written as true for every dialog built; only the "ok" action sets it back to false, so
        // "cancel" and "kill_process" leave it true.
        Prefs.put("key_need_agree", true);
    }

    /**
     * The action strings come from the model's okFunc and cancelFunc, so either button can trigger
     * any of these cases. An unrecognized value does nothing and the dialog stays open.
     */
    private void handleAction(String action) {
        switch (action) {
            // Dialog action
            case "cancel":
                dismiss();

                // Disagreeing still records the current account's agreement version, while
                // "kill_process" records nothing.
                Prefs.put("key_auth_agreement_protocol",
                        SdkSession.getInstance().getLoginResult().account.agreementVersion);
                callback.onFinished(new AlResult<Void>(
                        1,
                        false,
                        ResUtils.stringId("m4399_ope_account_login_disagreement")));
                break;
            case "ok":
                dismiss();

                Prefs.put("key_auth_agreement_protocol",
                        SdkSession.getInstance().getLoginResult().account.agreementVersion);
                Prefs.put("key_need_agree", false);

                callback.onFinished(AlResult.OK);
                break;
            case "kill_process":
                dismiss();

                callback.onFinished(new AlResult<Void>(
                        5,
                        false,
                        ResUtils.stringId("m4399_ope_quit_game")));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The model's content goes into the view with the title id, and its tips go into the view
        // with the content id.
        final AlignTextView content =
                findViewById(ResUtils.id("m4399_ope_id_atv_title"));
        final AlignTextView tips =
                findViewById(ResUtils.id("m4399_ope_id_atv_content"));
        final Button ok =
                findViewById(ResUtils.id("m4399_ope_id_btn_positive"));
        final Button cancel =
                findViewById(ResUtils.id("m4399_ope_id_btn_navigate"));

        content.bind(agreement.content,
                ResUtils.color("m4399_ope_color_333333"),
                4.5f,
                16);
        tips.bind(agreement.tips,
                ResUtils.color("m4399_ope_color_666666"),
                2f,
                14);

        // Both text views report a tapped link to onFinished below.
        content.setOnALabelClick(this);
        tips.setOnALabelClick(this);

        bindButton(ok, agreement.okName);
        bindButton(cancel, agreement.cancelName);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(agreement.okFunc);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(agreement.cancelFunc);
            }
        });
    }

    /**
     * A null or empty label removes the button from the layout with GONE. For example, an empty
     * cancelName leaves only the OK button.
     */
    private void bindButton(Button button, String label) {
        if (TextUtils.isEmpty(label)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(label);
        }
    }

    /**
     * result.data() is the link string reported by the text view. The dialog stays open while the
     * link is handled.
     */
    @Override
    public void onFinished(AlResult<String> result) {
        AgreementLinkHandler.open(getOwnerActivity(),
                this,
                result.data());
    }
}

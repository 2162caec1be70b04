/*
 * Decides whether the user must answer the current agreement protocol before going on.
 * checkProtocol compares the version saved in Prefs with the one in the session config and, if
 * they differ, fetches the notice text and buttons from the server. The parsed ProtocolInfo fills
 * a non-cancelable ProtocolDialog. Its buttons go through handleChoice, which records the answer
 * in Prefs and reports it to the caller's callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.component.AgreementLinkHandler;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolChecker {
    public static final String KEY_NEED_AGREE = "key_need_agree";
    static final String KEY_AGREEMENT_PROTOCOL = "key_auth_agreement_protocol";
    private static final String PROTOCOL_URL = "https://api.example/openapiv2/protocol-notice.html";

    /**
     * The callback gets OK with no dialog when the saved version matches or the request fails;
     * otherwise a dialog button reports to it.
     */
    static void checkProtocol(final Activity activity, final Callback<Void> callback) {
        String userProtocol = Prefs.getString(KEY_AGREEMENT_PROTOCOL, "");
        String protocol = SdkSession.getInstance().getConfig().agreement.protocol;
        // An empty saved value never counts as a match, so the first run always asks the server,
        // even when the config version is also empty.
        if (!TextUtils.isEmpty(userProtocol) && userProtocol.equals(protocol)) {
            callback.onResult(AlResult.OK);
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkSession.getInstance().getDeviceId());
        params.put("type", "1");
        params.put("protocol", userProtocol);

        HttpClient.create().url(PROTOCOL_URL).params(params).execute(ProtocolInfo.class, new Callback<ProtocolInfo>() {
            @Override
            public void onResult(AlResult<ProtocolInfo> protocolResult) {
                if (protocolResult.success()) {
                    new ProtocolDialog(activity, protocolResult.data(), callback).show();
                } else {
                    // A failed request does not block the caller, which still gets OK.
                    callback.onResult(AlResult.OK);
                }
            }
        });
    }

    /**
     * Holds the notice text, plus a label and an action name for each button. The labels default
     * to empty, and a func stays null when the reply has no button for it.
     */
    private static class ProtocolInfo implements JsonResponse {
        private String title;
        private String content;
        private String okName = "", okFunc;
        private String cancelName = "", cancelFunc;

        @Override
        public boolean isSuccess(int httpCode, JSONObject response) {
            return new JsonResultParser()
                    .expect(200, "code")
                    .require("result")
                    .verify(response);
        }

        @Override
        public void parse(JSONObject response) {
            title = response.optString("title");
            content = response.optString("content");
            JSONArray buttons = response.optJSONArray("buttons");
            if (buttons != null) {
                // With two or more buttons, the first fills the ok slot and the second the cancel
                // slot, and any others are ignored.
                if (buttons.length() > 1) {
                    JSONObject ok = buttons.optJSONObject(0);
                    JSONObject cancel = buttons.optJSONObject(1);
                    okName = ok.optString("name");
                    okFunc = ok.optString("func");
                    cancelName = cancel.optString("name");
                    cancelFunc = cancel.optString("func");
                } else if (buttons.length() > 0) {
                    JSONObject cancel = buttons.optJSONObject(0);
                    cancelName = cancel.optString("name");
                    cancelFunc = cancel.optString("func");
                }
            }
        }
    }

    /**
     * Implements Callback<String> so both text views can pass it the string from a tapped a-label.
     */
    private static class ProtocolDialog extends ActionDialog implements Callback<String> {
        private final ProtocolInfo protocol;

        private ProtocolDialog(final Activity activity, final ProtocolInfo protocol,
                               final Callback<Void> callback) {
            // okName goes on the negative button and cancelName on the positive one, and each
            // button runs the func parsed with its own label.
            super(activity, new AbsDialog.Builder()
                    .layout(ResUtils.layout("m4399_ope_atv_confirm_dialog"))
                    .cancelable(false)
                    .negative(Html.fromHtml(protocol.okName), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProtocolDialog.handleChoice(protocol.okFunc, dialog, callback);
                        }
                    })
                    .positive(Html.fromHtml(protocol.cancelName), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProtocolDialog.handleChoice(protocol.cancelFunc, dialog, callback);
                        }
                    })
                    .width(ResUtils.dimen("m4399_dialog_width_medium")));
            // Needed because onResult gets the activity back through getOwnerActivity.
            setOwnerActivity(activity);
            this.protocol = protocol;
            // Marks that the protocol still needs to be agreed to.
            Prefs.put(KEY_NEED_AGREE, true);
        }

        /**
         * Each known func dismisses the dialog before reporting. An unknown func leaves the dialog
         * open and never calls the callback.
         */
        private static void handleChoice(String func, DialogInterface dialog, Callback<Void> callback) {
            // A func is null only for the ok button of a one-button answer, which has no name and
            // so is hidden.
            switch (func) {
                // Code 5 is the code on which AuthResultCallback and LoginResultCallback end the
                // process.
                case "kill_process":
                    dialog.dismiss();
                    callback.onResult(new AlResult<Void>(5, false,
                            ResUtils.string("m4399_ope_quit_game")));
                    break;
                case "ok":
                    dialog.dismiss();
                    // Saving the config's version makes the next checkProtocol match, so the
                    // dialog is skipped.
                    Prefs.put(KEY_AGREEMENT_PROTOCOL, SdkSession.getInstance().getConfig().agreement.protocol);
                    Prefs.put(KEY_NEED_AGREE, false);
                    callback.onResult(AlResult.OK);
                    break;
                case "cancel":
                    dialog.dismiss();
                    // Disagreeing also saves the version, so the dialog will not show again for
                    // this protocol, but KEY_NEED_AGREE stays true and the caller gets a failure
                    // with code 1.
                    Prefs.put(KEY_AGREEMENT_PROTOCOL, SdkSession.getInstance().getConfig().agreement.protocol);
                    callback.onResult(new AlResult<Void>(1, false,
                            ResUtils.string("m4399_ope_account_login_disagreement")));
                    break;
                default:
                    break;
            }
        }

        /**
         * Fills the layout's two AlignTextViews with the parsed title and content, each with its
         * own colour and sizing, and sends a-label taps from both to onResult.
         */
        @Override
        protected void initView() {
            AlignTextView titleTv = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_title"));
            AlignTextView contentTv = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_content"));
            titleTv.setContent(protocol.title,
                    ResUtils.color("m4399_ope_color_333333"),
                    4.5f, 16);
            contentTv.setContent(protocol.content,
                    ResUtils.color("m4399_ope_color_666666"),
                    2f, 14);
            titleTv.setOnALabelClick(this);
            contentTv.setOnALabelClick(this);
        }

        /**
         * Passes the tapped a-label's string, together with this dialog, to AgreementLinkHandler.
         */
        @Override
        public void onResult(AlResult<String> result) {
            AgreementLinkHandler.handle(getOwnerActivity(), this, result.data());
        }
    }
}

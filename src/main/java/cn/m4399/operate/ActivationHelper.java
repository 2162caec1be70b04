/*
 * Checks whether the game is activated on this device and shows the window that collects an
 * activation code. activate() posts the device info, the session user's state, func=activation and
 * the code, then reports through one listener. On success the listener gets the parsed Activation
 * state and message; on failure it gets the request's code and message in the same two slots.
 * showWindow() wires the dialog's confirm button to activate() and forwards every answer to the
 * init listener, closing the dialog only on ACTIVATED.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.m4399.operate.component.InputCdkView;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * Asks the platform whether this game is activated on this device (conf.html, func=activation),
 * with the activation code the player entered, if any.
 */
class ActivationHelper {
    /**
     * The same conf.html address serves other functions, and the func parameter selects this one.
     */
    private static final String ACTIVATION_URL = "https://m.operate-api.example/openapiv2/conf.html";
    /**
     * The only state that closes the window; any other value leaves it open with the reply's text
     * shown.
     */
    static final int ACTIVATED = 1;

    interface ActivationListener {
        void onResult(int resultCode, String data);
    }

    /**
     * The listener's first argument is an activation state on success but a request error code on
     * failure, so it is read together with how the call ended.
     */
    static void activate(Activity activity, String cdk, final ActivationListener listener) {
        HttpClient.create()
                .url(ACTIVATION_URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .param("func", "activation")
                .param("cdk", cdk)
                .execute(Activation.class, new Callback<Activation>() {
                    @Override
                    public void onResult(AlResult<Activation> result) {
                        if (result.success()) {
                            listener.onResult(result.data().state, result.data().message);
                        } else {
                            listener.onResult(result.code(), result.message());
                        }
                    }
                });
    }

    /**
     * The window asking a game that is not activated for an activation code. Confirm sends the code
     * to the activation check, whose answer the game's listener hears; it closes once activated.
     */
    static void showWindow(final Activity activity, final ExclusiveAgent.OnInitGlobalListener listener, String message) {
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .layout(ResUtils.layout("m4399_ea_activation_dialog"))
                .title(activity.getString(ResUtils.string("m4399_ea_activation_title")))
                .message(message)
                .positive(ResUtils.string("m4399_ope_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click hands a DialogInterface, and the cast gives access to the
                        // window's views to read the typed code.
                        final Dialog window = (Dialog) dialog;
                        InputCdkView input = window.findViewById(ResUtils.id("m4399_ea_id_cdk_input"));
                        // Sends the text exactly as typed; no format check is made on this path.
                        activate(activity, input.getText().toString(), new ActivationListener() {
                            @Override
                            public void onResult(int state, String data) {
                                // The init listener hears every answer, activated or not, before
                                // the window reacts.
                                listener.onActivationState(state, data);
                                if (state == ACTIVATED) {
                                    window.dismiss();
                                } else {
                                    ((TextView) window.findViewById(ResUtils.id("m4399_ope_id_tv_message"))).setText(data);
                                }
                            }
                        });
                    }
                })).show();
    }

    static class Activation implements JsonResponse {
        int state;
        String message;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // Accepts the reply through JsonResultParser, expecting 200 in its code field and
            // naming result as the data key.
            return new JsonResultParser().expect(200, "code").dataKey("result").check(json);
        }

        @Override
        public void parse(JSONObject json) {
            // optInt gives 0 when state is missing, which is not ACTIVATED.
            state = json.optInt("state");
            message = json.optString("message");
        }
    }
}

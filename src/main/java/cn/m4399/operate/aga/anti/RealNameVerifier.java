/*
 * Checks a real name and ID number for the current user. An ID that passes the local format and
 * checksum test and marks a minor first goes through the OK window via RealNameWindowHelper and
 * RealNameCallback, which call verifyIdentity again. Otherwise the encrypted pair is posted to the
 * server. A server reply updates the user model and starts an anti-cheat account check that closes
 * the real-name dialog.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.account.LoginResultChecks;
import cn.m4399.operate.provider.CryptoUtils;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class RealNameVerifier {
    private static final String OAUTH_REALNAME_URL = "https://m.4399api.com/openapiv2/oauth-realname.html";

    private static boolean isValidIdCard(String idNumber) {
        boolean pass = false;
        // Null, empty or shorter than 18 characters returns false at once. The anchored pattern
        // then needs a leading area digit of 1 to 9, a year starting 18, 19 or 20, a month from 01
        // to 12, a day from 01 to 31 and a final digit or X.
        if (TextUtils.isEmpty(idNumber) || (idNumber.length() < 18)) {
            return pass;
        }
        final String IDCARD_PATTERN = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        pass = idNumber.matches(IDCARD_PATTERN);
        if (pass && idNumber.length() == 18) {
            try {
                char[] charArray = idNumber.toCharArray();
                //前十七位加权因子
                int[] idCardWi = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                //这是除以11后，可能产生的11位余数对应的验证码
                String[] idCardY = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
                int sum = 0;
                // After the pattern match each of the first 17 characters is a digit and is
                // multiplied by its weight. The sum mod 11 picks the expected last character; for
                // example, a sum of 100 gives 100 % 11 = 1 and so "0". The comparison ignores
                // case, so x and X both match, and any exception marks the ID invalid.
                for (int i = 0; i < idCardWi.length; i++) {
                    int current = Integer.parseInt(String.valueOf(charArray[i]));
                    int count = current * idCardWi[i];
                    sum += count;
                }
                char idCardLast = charArray[17];
                int idCardMod = sum % 11;
                pass = idCardY[idCardMod].toUpperCase().equals(String.valueOf(idCardLast).toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
                pass = false;
            }
        }
        return pass;
    }

    /**
     * A valid ID for which isMinor returns true skips the server check: it disables the flag, so
     * isMinor returns false on the next call, and shows the OK window first. Otherwise the
     * encrypted name and ID are posted to the server.
     */
    static void verifyIdentity(
            final Activity activity, final String name, final String idNumber,
            final InfoDialog infoDialog, final DialogInterface agaDialog, final Callback<RealNameResult> callback
    ) {
        if (isValidIdCard(idNumber) && isMinor(idNumber)) {
            // The flag must be turned off first. Both paths out of RealNameCallback call
            // verifyIdentity again, and with the flag still on, isMinor would send them back to
            // the OK window each time.
            SdkSession.getInstance().flag.setEnabled(false);
            requestAndShowDialog(activity, name, idNumber, infoDialog, callback);
            return;
        }

        // The progress dialog is dismissed first thing in the response callback, on success or
        // failure.
        final Dialog loading = ProgressDialog.create(activity, ResUtils.string("m4399_ope_loading"));
        loading.show();
        Map<String, String> params = new HashMap<>();
        final UserModel user = SdkSession.getInstance().getUser();
        params.put("device", SdkSession.getInstance().getDeviceInfo());
        params.put("state", user.state);
        // The name and ID are sent only in encrypted form, each under its own key.
        params.put("real_name", CryptoUtils.encrypt("<REAL_NAME_KEY>", name));
        params.put("id_serial", CryptoUtils.encrypt("<ID_SERIAL_KEY>", idNumber));
        HttpClient request = HttpClient.create().url(OAUTH_REALNAME_URL).params(params);
        Callback<RealNameResult> verifyCallback = new Callback<RealNameResult>() {
            @Override
            public void onResult(AlResult<RealNameResult> result) {
                loading.dismiss();
                if (result.success()) {
                    RealNameResult res = result.data();
                    // On success the user's ID-card fields are replaced with the parsed values
                    // before the account check, which reads the user from the session.
                    user.change(res.idcardState, res.idCheckedReal, res.idcardEditable, res.validateState);
                    verifyAccount(infoDialog);
                } else {
                    // On failure the real-name dialog is shown again. The caller's callback gets
                    // the result in both cases, and the outer dialog, when one was passed, is
                    // dismissed after that.
                    infoDialog.show();
                }
                callback.onResult(result);

                if (agaDialog != null) {
                    agaDialog.dismiss();
                }
            }
        };
        request.execute(RealNameResult.class, verifyCallback);
    }

    // True while the date of turning 18 has not passed and the flag is enabled.
    private static boolean isMinor(String idNumber) {
        try {
            // Offsets 6 to 9 hold the birth year and 10 to 13 the month and day, so this builds
            // the yyyyMMdd string of the 18th birthday. On that day itself, from midnight, now is
            // after it and the result is false. Any parse failure also gives false.
            int birthYear = Integer.parseInt(idNumber.substring(6, 10)) + 18;
            String adultDate = birthYear + idNumber.substring(10, 14);
            Date day = (new SimpleDateFormat("yyyyMMdd")).parse(adultDate);
            return new Date().after(day) ? false : SdkSession.getInstance().flag.isEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void requestAndShowDialog(
            final Activity activity, final String name, final String idNumber,
            final InfoDialog infoDialog, final Callback<RealNameResult> callback) {
        RealNameWindowHelper.requestOkWindow(
                new RealNameCallback(activity, name, idNumber, infoDialog, callback));
    }

    private static void verifyAccount(final InfoDialog infoDialog) {
        SdkSession.getInstance().getAntiCheatManager().verify(
                SdkSession.getInstance().getUser(), false, false, new Callback<LoginResult>() {
            @Override
            public void onResult(AlResult<LoginResult> result) {
                // A blocked login shows the server message and returns, leaving the real-name
                // dialog open and onVerified uncalled. Otherwise onVerified always runs, login
                // completes only for a usable account, and the dialog closes.
                if (LoginResultChecks.isLoginBlocked(result)) {
                    ActivityUtils.showMessage(result.message());
                    return;
                }

                SdkSession.getInstance().getAntiCheatManager().onVerified();
                if (LoginResultChecks.isAccountUsable(result)) {
                    LoginResultChecks.completeLogin();
                }
                infoDialog.dismiss();
            }
        });
    }

    public static class RealNameResult implements JsonResponse {
        private int idcardState;
        private boolean idCheckedReal;
        private boolean idcardEditable;
        private int validateState;

        @Override
        public boolean isSuccess(int httpCode, JSONObject response) {
            JSONObject data = response.optJSONObject("result");
            return (response.optInt("code") == 200 &&
                    data != null && data.optJSONObject("id_info") != null);
        }

        @Override
        public void parse(JSONObject data) {
            // A missing id_info keeps the defaults, 0 and false. Absent keys do the same, through
            // optInt and optBoolean.
            if (data == null) {
                return;
            }

            JSONObject idInfo = data.optJSONObject("id_info");
            if (idInfo != null) {
                idcardState = idInfo.optInt("idcard_state");
                idCheckedReal = idInfo.optBoolean("id_checked_real");
                idcardEditable = idInfo.optBoolean("idcard_editable");
                validateState = idInfo.optInt("validateState");
            }
        }
    }
}

package cn.m4399.operate;

import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * The platform's anti-cheat answer for a user who logs in: its code says whether the account may
 * play (see account.LoginResultChecks); 401 to 403 are answers that block the account. It may
 * carry the anti-addiction windows to show ("window", "tip" or "manual_check" of its "result") and
 * a bubble over the game ("bubble").
 */
public class LoginResult implements JsonResponse {
    public int code;
    public String message;
    public AgaConfig window;
    public TipInfo tip;
    public ManualCheckInfo manualCheck;
    public AntiBubbleInfo bubble;

    /**
     * Stores code and message before deciding, so they hold the answer even when it is not a
     * success. Codes 401 to 403 count as success so that their windows still get parsed.
     */
    @Override
    public boolean isSuccess(int httpCode, JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message");
        return code == 100 || code == 200 || code == 201 || code == 202
                || code == 401 || code == 402 || code == 403;
    }

    @Override
    public void parse(JSONObject json) {
        // A key that is missing, or is not an object, leaves its field null. Callers check each
        // field before showing it.
        JSONObject w = json.optJSONObject("window");
        window = w == null ? null : AgaConfig.from(w);
        w = json.optJSONObject("tip");
        tip = w == null ? null : TipInfo.from(w);
        w = json.optJSONObject("manual_check");
        manualCheck = w == null ? null : ManualCheckInfo.from(w);
        w = json.optJSONObject("bubble");
        bubble = w == null ? null : AntiBubbleInfo.from(w);
    }

    /** A button of an anti-addiction window: its text and what it does ("func"). */
    public static class Item {
        public String name = "";
        public String func = "";

        /**
         * A null object gives an item with an empty name and func.
         */
        public static Item from(JSONObject json) {
            Item item = new Item();
            if (json != null) {
                item.name = json.optString("name");
                item.func = json.optString("func");
            }
            return item;
        }
    }
}

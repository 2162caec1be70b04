package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.operate.User;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the platform describes it; valid once it holds a uid and a state.
 */
public class UserModel implements JsonResponse {
    public String uid = "";
    public String name = "";
    public String nick = "";
    public String state = "";
    public String accessToken = "";
    public String server = "";
    public String avatar = "";
    public String greeting = "";
    public String center = "";
    public int level;
    public int accountType;
    public int idCardState;
    public int validateState;
    public boolean change;

    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(state);
    }

    public void setServer(String server) {
        this.server = server;
        SdkSession.getInstance().setUser(this);
    }

    /**
     * Takes the real-name state the platform answered and keeps this user with it.
     */
    public void change(int idCardState, boolean idCheckedReal, boolean idCardEditable, int validateState) {
        this.idCardState = idCardState;
        this.validateState = validateState;
        SdkSession.getInstance().setUser(this);
    }

    public User toUser() {
        return new User(uid, name, nick, state, server);
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        // The user sits under "result" in a full response, or at the top level of an oauth one.
        JSONObject u = json.has("result") ? json.optJSONObject("result") : json;
        uid = u.optString("uid");
        name = u.optString("username");
        nick = u.optString("nick");
        state = u.optString("state");
        accessToken = u.optString("access_token");
        server = u.optString("server");
        avatar = u.optString("avatar");
        greeting = u.optString("greeting");
        center = u.optString("center");
        level = u.optInt("level");
        accountType = u.optInt("account_type");
        idCardState = u.optInt("idcard_state");
        validateState = u.optInt("validate_state");
        change = u.optInt("change") == 1;
    }

    JSONObject toJson() {
        try {
            return new JSONObject().put("uid", uid).put("username", name).put("nick", nick)
                    .put("state", state).put("access_token", accessToken).put("server", server)
                    .put("avatar", avatar).put("greeting", greeting).put("center", center)
                    .put("level", level).put("account_type", accountType)
                    .put("idcard_state", idCardState).put("validate_state", validateState)
                    .put("change", change ? 1 : 0);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return "UserModel{uid='" + uid + "', name='" + name + "', server='" + server + "'}";
    }
}

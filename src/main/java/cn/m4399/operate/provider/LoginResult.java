/*
 * Holds the game's init configuration and fills it from the platform's JSON. parse reads each
 * named section through section(), so a missing section leaves that part at its defaults rather
 * than failing. Flags are read as integers and are true only for exactly 1; missing strings become
 * empty. The nested objects are created once and updated in place by parse, so references taken to
 * them earlier see the new values. ServerConfig reuses section() for its own parsing.
 */
package cn.m4399.operate.provider;

import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * The game's configuration as the platform answers it at init ("result" of conf.html, func=init).
 * A fresh instance, before or after a failed fetch, holds every section disabled.
 */
public class LoginResult implements JsonResponse {
    /**
     * Every field starts non-null, so readers need no null checks even if init never succeeded.
     */
    public String gameKey = "";
    public Features features = new Features();
    public UpgradeConfig upgrade = new UpgradeConfig();
    public StartupConfig startup = new StartupConfig();
    public Switch recharge = new Switch();
    public Switch customerService = new Switch();
    public Switch userCenter = new Switch();
    public Switch coupon = new Switch();
    public AccountConfig account = new AccountConfig();
    public ClientConfig app = new ClientConfig();
    public ClientConfig client = new ClientConfig();
    public ClientConfig config = new ClientConfig();
    public Community community = new Community();
    public GameConfig game = new GameConfig();
    public GameBox gameBox = new GameBox();
    /** What the platform adds to the game's payments ("body" of each pay check). */
    public Details details = new Details();

    /** The object under key, or an empty one, so that a missing section reads as defaults. */
    static JSONObject section(JSONObject json, String key) {
        // optJSONObject also yields null when the key holds a non-object, such as a string or an
        // array, so those read as an empty section too.
        JSONObject o = json.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return new JsonResultParser().expect(200, "code").dataKey("result").check(json);
    }

    @Override
    public void parse(JSONObject json) {
        gameKey = json.optString("game_key");
        // Only the value 1 turns a flag on: for {"features":{"platform_login":2}} or a missing
        // key, optInt gives 2 or 0 and platformLogin stays false.
        features.platformLogin = section(json, "features").optInt("platform_login") == 1;
        JSONObject o = section(json, "upgrade");
        upgrade.required = o.optInt("required") == 1;
        upgrade.customizedDisabled = o.optInt("customized_disabled") == 1;
        o = section(json, "startup");
        startup.enabled = o.optInt("enabled") == 1;
        startup.forced = o.optInt("forced") == 1;
        startup.title = o.optString("title");
        startup.message = o.optString("message");
        startup.buttonText = o.optString("button");
        // The four switch sections share one shape, so Switch.parse reads enabled and url for each
        // of them.
        recharge.parse(section(json, "recharge"));
        customerService.parse(section(json, "customer_service"));
        userCenter.parse(section(json, "user_center"));
        coupon.parse(section(json, "coupon"));
        o = section(json, "account");
        account.loginPopup = o.optInt("login_popup") == 1;
        account.loginOptional = o.optInt("login_optional") == 1;
        account.agreementVersion = o.optString("agreement_version");
        account.state = o.optString("state");
        app.parse(section(json, "app"));
        client.parse(section(json, "client"));
        config.parse(section(json, "config"));
        // One client id under three names: the readers of app and config get the client's.
        app.clientId = config.clientId = client.clientId;
        o = section(json, "community");
        community.count = o.optInt("count");
        community.forumEnabled = o.optInt("forum_enabled") == 1;
        community.mainTab = o.optString("main_tab");
        community.postId = o.optString("post_id");
        o = section(json, "game");
        // game_id is numeric; a missing or non-numeric value reads as 0.
        game.gameId = o.optInt("game_id");
        game.circleId = o.optString("circle_id");
        game.forumsId = o.optString("forums_id");
        o = section(json, "game_box");
        gameBox.required = o.optInt("required") == 1;
        gameBox.preferred = o.optInt("preferred") == 1;
        gameBox.downloadUrl = o.optString("download_url");
        // Only the body string of the details section is read; any other keys in it are ignored.
        details.body = section(json, "details").optString("body");
    }

    public static class Details {
        public String body = "";
    }

    public static class Features {
        public boolean platformLogin;
    }

    public static class UpgradeConfig {
        public boolean required;
        public boolean customizedDisabled;
    }

    public static class StartupConfig {
        public boolean enabled;
        public boolean forced;
        public String title = "";
        public String message = "";
        public String buttonText = "";
    }

    /** A section that is switched on or off, with the page it opens. */
    public static class Switch {
        public boolean enabled;
        public String url = "";

        /**
         * Both fields are overwritten on each call, so a section absent from a later response
         * resets the switch to off with an empty url.
         */
        void parse(JSONObject o) {
            enabled = o.optInt("enabled") == 1;
            url = o.optString("url");
        }
    }

    public static class AccountConfig {
        public boolean loginPopup;
        public boolean loginOptional;
        public String agreementVersion = "";
        public String state = "";
    }

    public static class ClientConfig {
        public String clientId = "";
        public String gameName = "";
        public String quickLoginKey = "";

        /**
         * Same in-place reset as Switch.parse: keys missing from the section become empty strings.
         */
        void parse(JSONObject o) {
            clientId = o.optString("client_id");
            gameName = o.optString("game_name");
            quickLoginKey = o.optString("quick_login_key");
        }
    }

    public static class Community {
        public int count;
        public boolean forumEnabled;
        public String mainTab = "";
        public String postId = "";
    }

    public static class GameConfig {
        public int gameId;
        public String circleId = "";
        public String forumsId = "";
    }

    public static class GameBox {
        public boolean required;
        public boolean preferred;
        public String downloadUrl = "";
    }
}

/*
 * Parses the SDK settings section by section with LoginResult.section, so any missing section
 * leaves its defaults. Flags are true only for the integer 1, and missing strings become empty.
 * The nested objects are updated in place, as in LoginResult.
 */
package cn.m4399.operate.provider;

import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * The SDK's own settings for this game ("result" of conf.html, func=sdk), loaded after init by
 * ConfigLoader; a fresh instance holds the defaults.
 */
public class ServerConfig implements JsonResponse {
    /**
     * Initialised here so a config that was never fetched still offers every section with its
     * defaults.
     */
    public Agreement agreement = new Agreement();
    public Game game = new Game();
    public Box box = new Box();
    public Account account = new Account();
    public CustomerService customerService = new CustomerService();

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return new JsonResultParser().expect(200, "code").dataKey("result").check(json);
    }

    @Override
    public void parse(JSONObject json) {
        agreement.protocol = LoginResult.section(json, "agreement").optString("protocol");
        JSONObject o = LoginResult.section(json, "game");
        game.clientId = o.optString("client_id");
        game.team = o.optString("team");
        o = LoginResult.section(json, "box");
        box.boxId = o.optString("box_id");
        box.forumId = o.optString("forum_id");
        box.circleId = o.optString("circle_id");
        // Switching accounts requires the box only when require_box_to_switch is 1; 0, a missing
        // key or any other number leaves it false.
        account.requireBoxToSwitch = LoginResult.section(json, "account").optInt("require_box_to_switch") == 1;
        o = LoginResult.section(json, "customer_service");
        customerService.enabled = o.optInt("enabled") == 1;
        // The url is read regardless of enabled, so a disabled section may still carry one.
        customerService.url = o.optString("url");
    }

    public static class Agreement {
        public String protocol = "";
    }

    public static class Game {
        public String clientId = "";
        public String team = "";
    }

    public static class Box {
        public String boxId = "";
        public String forumId = "";
        public String circleId = "";
    }

    public static class Account {
        public boolean requireBoxToSwitch;
    }

    public static class CustomerService {
        public boolean enabled;
        public String url = "";
    }
}

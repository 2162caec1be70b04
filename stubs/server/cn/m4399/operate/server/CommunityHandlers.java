/*
 * Stands in for the platform's community settings of a game, which can't be had here: the
 * "community", "game" and "coupon" sections of init's configuration (conf.html, func=init) for
 * the games a test gives a community, and the redemption of gift codes (gift-code.html) and of
 * activity codes (activity-code.html). A code that a test hands out is taken once.
 */
package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommunityHandlers {
    public static class Community {
        public boolean forumEnabled;
        public int comments;
        public String postId = "";
        public String mainTab = "";
        public int gameId;
        public String circleId = "";
    }

    /** By game key. */
    public final Map<String, Community> communities = Collections.synchronizedMap(new HashMap<String, Community>());
    /** Gift codes not taken yet. */
    public final Set<String> giftCodes = Collections.synchronizedSet(new HashSet<String>());
    /** Activity codes not taken yet, as "activityId code". */
    public final Set<String> activityCodes = Collections.synchronizedSet(new HashSet<String>());
    private final PlatformServer server;

    CommunityHandlers(PlatformServer server, HttpServer http) {
        this.server = server;
        http.createContext("/openapiv2/gift-code.html", server.new Handler() {
            @Override
            JSONObject answer(PlatformServer.Game game, Map<String, String> params) throws JSONException {
                return giftCodes.remove(params.get("code"))
                        ? new JSONObject().put("code", 200).put("message", "Gift taken on " + params.get("channel"))
                        : new JSONObject().put("code", 404).put("message", "Unknown gift code");
            }
        });
        http.createContext("/openapiv2/activity-code.html", server.new Handler() {
            @Override
            JSONObject answer(PlatformServer.Game game, Map<String, String> params) throws JSONException {
                return activityCodes.remove(params.get("activity_id") + " " + params.get("code"))
                        ? new JSONObject().put("code", 200).put("message", "Code used")
                        : new JSONObject().put("code", 404).put("message", "Unknown activity code");
            }
        });
    }

    /** Adds the game's community sections to init's configuration. */
    JSONObject sections(PlatformServer.Game game, JSONObject init) throws JSONException {
        Community c = communities.get(game.key);
        if (c == null) {
            return init;
        }
        return init.put("community", new JSONObject().put("forum_enabled", c.forumEnabled ? 1 : 0)
                        .put("count", c.comments).put("post_id", c.postId).put("main_tab", c.mainTab))
                .put("game", new JSONObject().put("game_id", c.gameId).put("circle_id", c.circleId))
                .put("coupon", new JSONObject().put("url", server.address() + "/coupon.html"));
    }
}

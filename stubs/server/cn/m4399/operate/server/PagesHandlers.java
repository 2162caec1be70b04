/*
 * Stands in for the platform's endpoints behind the community pages (personal settings, the
 * user's messages, the complaint and report pages' entries, customer service) and one-key login's
 * configuration, which can't be had here. Registered on PlatformServer; answers are built from the request's state and the
 * accounts PlatformServer knows, and from the small state below that a test sets.
 */
package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PagesHandlers {
    /** The id of the user's latest message; empty for none. */
    public volatile String latestMessage = "";
    /** Whether report pages offer customer service. */
    public volatile boolean customerService = true;
    private final PlatformServer server;

    PagesHandlers(PlatformServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        http.createContext("/openapiv2/oauth-userSetting.html", server.new Handler() {
            @Override
            JSONObject answer(PlatformServer.Game game, Map<String, String> params) throws JSONException {
                PlatformServer.Account a = server.accounts.get(String.valueOf(params.get("state")));
                if (a == null) {
                    return new JSONObject().put("code", 607).put("message", "login first");
                }
                boolean verified = a.idCardState == 3;
                return PlatformServer.ok(new JSONObject().put("code", 200)
                        .put("phone", item("Phone", a.phone == null ? "Not bound"
                                : a.phone.substring(0, 3) + "****" + a.phone.substring(7), "url", "/bind-phone.html"))
                        .put("idcard", item("ID card", verified ? "Verified" : "Not verified",
                                verified ? "disable" : "url", "/bind-idcard.html"))
                        .put("password", item("Password", "", "url", "/change-pwd.html"))
                        .put("protocol", item("User agreement", "", "url", "/protocol.html"))
                        .put("protocol2", item("Privacy policy", "", "url", "/privacy.html"))
                        .put("cancel", item("Cancel account", "", "toast", "").put("toast",
                                "Ask customer service to cancel " + a.name)));
            }
        });
        http.createContext("/openapiv2/oauth-oneKeyConfig.html", server.new Handler() {
            @Override
            JSONObject answer(PlatformServer.Game game, Map<String, String> params) throws JSONException {
                return oneKeyConfig(params);
            }
        });
        http.createContext("/openapiv2/complaint-info.html", server.new Handler() {
            @Override
            JSONObject answer(PlatformServer.Game game, Map<String, String> params) throws JSONException {
                return new JSONObject().put("code", 200).put("message", "ok").put("id", latestMessage);
            }
        });
        http.createContext("/openapiv2/complaint-gameUrl.html", server.new Handler() {
            @Override
            JSONObject answer(PlatformServer.Game game, Map<String, String> params) throws JSONException {
                String key = String.valueOf(params.get("key"));
                if (!key.startsWith("complaint")) {
                    return new JSONObject().put("code", 404).put("message", "no page " + key);
                }
                return new JSONObject().put("code", 200).put("message", "ok").put("title", key)
                        .put("url", server.address() + "/" + key + ".html?game=" + game.key);
            }
        });
    }

    /**
     * One-key login's configuration for a game's key. Its operators come encrypted with a key the
     * platform keeps; the stand-in has none to give, so it answers an empty configuration.
     */
    private JSONObject oneKeyConfig(Map<String, String> params) throws JSONException {
        if (String.valueOf(params.get("app_key")).isEmpty() || !params.containsKey("sign")) {
            return new JSONObject().put("code", 401).put("message", "no app key");
        }
        return new JSONObject().put("code", 100).put("message", "ok")
                .put("result", new JSONObject().put("config", ""));
    }

    /** The "customer" configuration of conf.html. */
    JSONObject customer(PlatformServer.Game game) throws JSONException {
        JSONObject reply = new JSONObject().put("code", 200).put("message", "ok");
        return !customerService ? reply : reply.put("customer", new JSONObject()
                .put("enter_url", server.address() + "/service.html?game=" + game.key)
                .put("config", new JSONObject().put("game", game.key)));
    }

    private JSONObject item(String label, String status, String action, String path) throws JSONException {
        return new JSONObject().put("label", label).put("status_label", status).put("action", action)
                .put("url", path.isEmpty() ? "" : server.address() + path).put("url_title", label);
    }
}

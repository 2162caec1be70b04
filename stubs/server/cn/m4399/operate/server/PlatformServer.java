/*
 * Stands in for the platform's HTTP server (the game's server side of the SDK), which can't be had
 * here. A com.sun.net.httpserver server on 127.0.0.1 (port 0), one handler per path the SDK calls,
 * answering JSON built from the request's game key (in its "device" parameter) and from the games
 * a test or the example registers. Point the SDK at it with the system property
 * cn.m4399.operate.server set to address().
 */
package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {
    /** A game the platform knows, with the switches of its configuration. */
    public static class Game {
        public final String key;
        public boolean platformLogin;
        public boolean upgradeRequired;
        public boolean upgradeAvailable;
        /** The upgrade check answers 500, as a service that is down. */
        public boolean upgradeCheckDown;
        public boolean upgradeCustomizedDisabled;
        public boolean startupEnabled;
        public boolean startupForced;
        public boolean rechargeEnabled;
        public boolean loginPopup;
        public boolean userCenterEnabled;
        public boolean gameBoxPreferred;
        public boolean customerService;
        public int activationState = 1;
        /** Activation codes handed out for the game; each activates it once. */
        public final java.util.Set<String> activationCodes = ConcurrentHashMap.newKeySet();
        public String protocol = "";
        /** The tips of use of the login window; null for none. */
        public String loginTips;

        Game(String key) {
            this.key = key;
        }
    }

    /** A platform account, known by the state its login gave. */
    public static class Account {
        public final String uid;
        public final String name;
        public int idCardState = 3;
        public int validateState = 1;
        /** The phone bound to the account; null for none. */
        public String phone;

        Account(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }
    }

    public final AgaHandlers aga;
    private final HttpServer http;
    private final Map<String, Game> games = new ConcurrentHashMap<>();
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The community pages' endpoints. */
    public final PagesHandlers pages = new PagesHandlers(this);
    /** "path func gameKey" of each request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final FabShareHandlers fabShare;
    public final ArchiveHandlers archives;
    public final LoginHandlers login;
    public final UpgradeHandlers upgrades;
    public final PayHandlers pay;
    public final NoticeHandlers notices;
    public final CommunityHandlers community;

    private PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        aga = new AgaHandlers(http, accounts);
        http.createContext("/openapiv2/conf.html", new Handler() {
            @Override
            JSONObject answer(Game game, Map<String, String> params) throws JSONException {
                return conf(game, params.get("func"), params.get("cdk"));
            }
        });
        http.createContext("/openapiv2/oauth.html", new Handler() {
            @Override
            JSONObject answer(Game game, Map<String, String> params) throws JSONException {
                Account a = accounts.get(String.valueOf(params.get("state")));
                if (a == null) {
                    return new JSONObject().put("code", 607).put("message", "login first")
                            .put("login_url", address() + "/openapiv2/login.html");
                }
                return new JSONObject().put("code", 200).put("message", "ok").put("uid", a.uid)
                        .put("username", a.name).put("nick", a.name).put("state", params.get("state"))
                        .put("idcard_state", a.idCardState).put("validate_state", a.validateState);
            }
        });
        http.createContext("/openapiv2/oauth-antiCheat.html", new Handler() {
            @Override
            JSONObject answer(Game game, Map<String, String> params) throws JSONException {
                Account a = accounts.get(String.valueOf(params.get("state")));
                return a == null ? new JSONObject().put("code", 401).put("message", "unknown user")
                        : aga.antiCheat(a);
            }
        });
        http.createContext("/openapiv2/protocol-notice.html", new Handler() {
            @Override
            JSONObject answer(Game game, Map<String, String> params) throws JSONException {
                if (game.protocol.isEmpty() || game.protocol.equals(params.get("protocol"))) {
                    return new JSONObject().put("code", 100).put("message", "nothing to agree to");
                }
                return ok(new JSONObject().put("title", "Agreement").put("content", "Terms of " + game.key)
                        .put("buttons", new org.json.JSONArray()
                                .put(new JSONObject().put("name", "Agree").put("func", "ok"))
                                .put(new JSONObject().put("name", "Quit").put("func", "kill_process"))));
            }
        });
        http.createContext("/openapiv2/label-index.html", new Handler() {
            @Override
            JSONObject answer(Game game, Map<String, String> params) throws JSONException {
                if ("sdk_login_window".equals(params.get("key")) && game.loginTips != null) {
                    return ok(new JSONObject().put("content", "Tips of use of " + game.key).put("tips", game.loginTips)
                            .put("btn_ok", new JSONObject().put("name", "Agree").put("func", "ok"))
                            .put("btn_cancel", new JSONObject().put("name", "Disagree").put("func", "cancel")));
                }
                if (!"sdk_login_popup".equals(params.get("key"))) {
                    JSONObject window = aga.label(params.get("key"));
                    return window != null ? ok(window) : new JSONObject().put("code", 404).put("message", "no label " + params.get("key"));
                }
                return ok(new JSONObject().put("title", "Log in to " + game.key)
                        .put("content", "Your progress is kept with your account.")
                        .put("buttons", new org.json.JSONArray()
                                .put(new JSONObject().put("name", "Log in").put("func", "login"))));
            }
        });
        fabShare = new FabShareHandlers(http, accounts);
        pages.register(http);
        archives = new ArchiveHandlers(http, accounts);
        login = new LoginHandlers(http, accounts);
        upgrades = new UpgradeHandlers(http);
        pay = new PayHandlers(http, games, accounts);
        notices = new NoticeHandlers(http, accounts);
        community = new CommunityHandlers(this, http);
        http.start();
    }

    public static PlatformServer start() throws IOException {
        return new PlatformServer();
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Game addGame(String key) {
        Game game = new Game(key);
        games.put(key, game);
        return game;
    }

    public Account addAccount(String state, String uid, String name) {
        Account account = new Account(uid, name);
        accounts.put(state, account);
        return account;
    }

    public void stop() {
        http.stop(0);
    }

    private JSONObject conf(Game game, String func, String cdk) throws JSONException {
        if ("init".equals(func)) {
            return ok(community.sections(game, new JSONObject())
                    .put("game_key", game.key)
                    .put("features", new JSONObject().put("platform_login", flag(game.platformLogin)))
                    .put("upgrade", new JSONObject().put("required", flag(game.upgradeRequired))
                            .put("customized_disabled", flag(game.upgradeCustomizedDisabled)))
                    .put("startup", new JSONObject().put("enabled", flag(game.startupEnabled))
                            .put("forced", flag(game.startupForced)).put("title", "Notice")
                            .put("message", "Welcome to " + game.key).put("button", "OK"))
                    .put("recharge", new JSONObject().put("enabled", flag(game.rechargeEnabled)))
                    .put("user_center", new JSONObject().put("enabled", flag(game.userCenterEnabled))
                            .put("url", address() + "/openapiv2/user-center.html"))
                    .put("customer_service", service(game))
                    .put("account", new JSONObject().put("login_popup", flag(game.loginPopup)))
                    .put("game_box", new JSONObject().put("preferred", flag(game.gameBoxPreferred)))
                    .put("client", new JSONObject().put("client_id", "client-" + game.key)
                            .put("game_name", game.key)));
        }
        if ("sdk".equals(func)) {
            return ok(new JSONObject().put("customer_service", service(game))
                    .put("agreement", new JSONObject().put("protocol", game.protocol))
                    .put("game", new JSONObject().put("client_id", "client-" + game.key)));
        }
        if ("pay".equals(func)) {
            return ok(new JSONObject().put("game_union", "union-" + game.key));
        }
        if ("customer".equals(func)) {
            return pages.customer(game);
        }
        if ("activation".equals(func)) {
            if (cdk != null && !cdk.isEmpty()) {
                if (!game.activationCodes.remove(cdk)) {
                    return new JSONObject().put("code", 404).put("message", "activation code " + cdk + " refused");
                }
                game.activationState = 1;
            }
            return ok(new JSONObject().put("state", game.activationState)
                    .put("message", game.activationState == 1 ? "activated" : "not activated"));
        }
        if ("upgrade".equals(func)) {
            if (game.upgradeCheckDown) {
                return new JSONObject().put("code", 500).put("message", "upgrade check is down");
            }
            if (!game.upgradeAvailable) {
                return new JSONObject().put("code", 10501).put("message", "no new version");
            }
            return ok(new JSONObject().put("need_upgrade", 1).put("version", "2.0")
                    .put("message", game.key + " 2.0 is out").put("url", address() + "/download/" + game.key + ".apk"));
        }
        return new JSONObject().put("code", 400).put("message", "unknown func " + func);
    }

    /** The customer_service section of init's and the SDK's configuration: on for a game a test gives it, with its page. */
    private JSONObject service(Game game) throws JSONException {
        return new JSONObject().put("enabled", flag(game.customerService))
                .put("url", address() + "/service.html?game=" + game.key);
    }

    private static int flag(boolean b) {
        return b ? 1 : 0;
    }

    static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject().put("code", 200).put("message", "ok").put("result", result);
    }

    abstract class Handler implements HttpHandler {
        abstract JSONObject answer(Game game, Map<String, String> params) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject body;
            try {
                Map<String, String> params = params(exchange);
                String key = "";
                if (params.containsKey("device")) {
                    key = new JSONObject(params.get("device")).optString("GAME_KEY");
                }
                requests.add(exchange.getRequestURI().getPath() + " " + params.get("func") + " " + key);
                Game game = games.get(key);
                body = game == null
                        ? new JSONObject().put("code", 10001).put("message", "unknown game key " + key)
                        : answer(game, params);
            } catch (JSONException e) {
                body = new JSONObject();
            }
            reply(exchange, body);
        }
    }

    /** Answers the request with the JSON body. */
    static void reply(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query's and the form body's parameters. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + buf.toString("UTF-8");
        Map<String, String> params = new HashMap<>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}

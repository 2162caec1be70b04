/*
 * Stands in for the platform's share and float ball servers, which can't be had here: the share,
 * coupon, message, notice and startup ad paths of PlatformServer. Answers are built from the
 * request's user (its "state", an account PlatformServer knows) and game key, and from the small
 * state below that a test sets.
 */
package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FabShareHandlers {
    /** Seconds until the users' coupon can be taken; -1 for no coupon. */
    public volatile int couponRemaining = -1;
    /** Whether the float ball has news for the users (its badge). */
    public volatile boolean fabNews;
    /** The notice beside the float ball ("title", "content", "url", "time"); null for none. */
    public volatile JSONObject notice;
    /** The share channels a test gives a game: "detail", "pic" or none; a game not listed has both. */
    public final Map<String, List<String>> shareChannels = new ConcurrentHashMap<>();
    private final Map<String, PlatformServer.Account> accounts;

    FabShareHandlers(HttpServer http, Map<String, PlatformServer.Account> accounts) {
        this.accounts = accounts;
        http.createContext("/openapiv2/share.html", new Handler() {
            @Override
            JSONObject answer(PlatformServer.Account user, String game, Map<String, String> params) throws JSONException {
                List<String> given = shareChannels.get(game);
                JSONObject result = new JSONObject()
                        .put("share", new JSONObject().put("title", "Share " + game + " with friends")
                                .put("not_qq", "QQ is not installed").put("not_weixin", "WeChat is not installed")
                                .put("save_success", "Saved").put("save_fail", "Not saved"))
                        .put("config", new JSONObject().put("game", game).put("uid", user.uid).toString());
                if (given == null || given.contains("detail")) {
                    result.put("detail", new JSONObject()
                            .put("4399", channels("feed", "group", "pm"))
                            .put("other", channels("make", "qq", "qzone", "wxhy", "wxpyq")));
                }
                if (given == null || given.contains("pic")) {
                    result.put("pic", new JSONObject()
                            .put("4399", channels("feed"))
                            .put("other", channels("save", "qq", "wxhy"))
                            .put("url", "https://api.example/openapiv2/share-pic.png?game=" + game));
                }
                return ok(result);
            }
        });

        http.createContext("/openapiv2/share-pic.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The game's share picture: a plain one, drawn here.
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    png.writeTo(out);
                }
            }
        });
        http.createContext("/openapiv2/coupon-index.html", new Handler() {
            @Override
            JSONObject answer(PlatformServer.Account user, String game, Map<String, String> params) throws JSONException {
                return couponRemaining < 0 ? new JSONObject().put("code", 100).put("message", "no coupon")
                        : ok(new JSONObject().put("remaining", couponRemaining).put("uid", user.uid));
            }
        });
        http.createContext("/openapiv2/complaint-fabStatus.html", new Handler() {
            @Override
            JSONObject answer(PlatformServer.Account user, String game, Map<String, String> params) throws JSONException {
                return new JSONObject().put("code", fabNews ? 200 : 100).put("message", "ok");
            }
        });
        http.createContext("/openapiv2/complaint-fabNotice.html", new Handler() {
            @Override
            JSONObject answer(PlatformServer.Account user, String game, Map<String, String> params) throws JSONException {
                JSONObject n = notice;
                return n == null ? new JSONObject().put("code", 100).put("message", "no notice")
                        : new JSONObject(n.toString()).put("code", 200).put("message", "ok");
            }
        });
    }

    private static JSONObject channels(String... funcs) throws JSONException {
        JSONObject json = new JSONObject();
        for (String func : funcs) {
            json.put(func, new JSONObject().put("name", func.toUpperCase()).put("func", func));
        }
        return json;
    }

    static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject().put("code", 200).put("message", "ok").put("result", result);
    }

    /** Answers a known user of a game; others get code 401. */
    private abstract class Handler implements HttpHandler {
        abstract JSONObject answer(PlatformServer.Account user, String game, Map<String, String> params)
                throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject body;
            try {
                Map<String, String> params = PlatformServer.params(exchange);
                PlatformServer.Account user = accounts.get(String.valueOf(params.get("state")));
                String game = params.containsKey("device")
                        ? new JSONObject(params.get("device")).optString("GAME_KEY") : "";
                body = user == null ? new JSONObject().put("code", 401).put("message", "log in first")
                        : answer(user, game, params);
            } catch (JSONException e) {
                body = new JSONObject();
            }
            PlatformServer.reply(exchange, body);
        }
    }

}

/*
 * Stands in for the platform's login notice server, which can't be had here: the notice paths
 * (complaint-notice, complaint-closeNotice) of PlatformServer. A notice a test posts is shown to
 * each known user (by the request's "state") until that user closes it. The startup ads fetched
 * beside the notice (startupAd-index) are those a test gives a game; their images
 * (startupAd-image.png or .gif) are plain squares drawn here.
 */
package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class NoticeHandlers {
    private final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** "state nid" of each notice a user closed. */
    public final Set<String> closed = Collections.synchronizedSet(new HashSet<String>());
    /** The startup ads of each game (by game key), as the platform lists them. */
    public final Map<String, JSONArray> startupAds = new ConcurrentHashMap<>();
    private final Map<String, PlatformServer.Account> accounts;

    NoticeHandlers(HttpServer http, Map<String, PlatformServer.Account> accounts) {
        this.accounts = accounts;
        http.createContext("/openapiv2/complaint-notice.html", new Handler() {
            @Override
            JSONObject answer(String state, Map<String, String> params) throws JSONException {
                synchronized (notices) {
                    for (JSONObject n : notices) {
                        if (!closed.contains(state + " " + n.optInt("id"))) {
                            return PlatformServer.ok(n);
                        }
                    }
                }
                return new JSONObject().put("code", 10605).put("message", "no notice");
            }
        });
        http.createContext("/openapiv2/complaint-closeNotice.html", new Handler() {
            @Override
            JSONObject answer(String state, Map<String, String> params) throws JSONException {
                closed.add(state + " " + params.get("nid"));
                return new JSONObject().put("code", 200).put("message", "ok");
            }
        });
        http.createContext("/openapiv2/startupAd-index.html", new Handler() {
            @Override
            JSONObject answer(String state, Map<String, String> params) throws JSONException {
                JSONArray ads = startupAds.get(new JSONObject(params.get("device")).optString("GAME_KEY"));
                return new JSONObject().put("code", 200).put("message", "ok")
                        .put("result", ads == null ? new JSONArray() : ads);
            }
        });
        http.createContext("/openapiv2/startupAd-image", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A plain orange square, in the format the path ends with (png or gif).
                String path = exchange.getRequestURI().getPath();
                BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(Color.ORANGE);
                g.fillRect(0, 0, 32, 32);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(image, path.substring(path.lastIndexOf('.') + 1), bytes);
                exchange.sendResponseHeaders(200, bytes.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    bytes.writeTo(out);
                }
            }
        });
    }

    /** Posts a notice for every user; returns its id. */
    public int postNotice(String title, String content) throws JSONException {
        int id = notices.size() + 1;
        notices.add(new JSONObject().put("id", id).put("title", title).put("content", content));
        return id;
    }

    /** Answers a known user (by "state"); others get code 401. */
    private abstract class Handler implements HttpHandler {
        abstract JSONObject answer(String state, Map<String, String> params) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject body;
            try {
                Map<String, String> params = PlatformServer.params(exchange);
                String state = String.valueOf(params.get("state"));
                body = accounts.containsKey(state) ? answer(state, params)
                        : new JSONObject().put("code", 401).put("message", "log in first");
            } catch (JSONException e) {
                body = new JSONObject();
            }
            PlatformServer.reply(exchange, body);
        }
    }
}

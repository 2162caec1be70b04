// Stand-in for the ad union's ad server, an ad service that is not rebuilt (README, "Stand-ins").
package com.elvatix.adunion.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad union's ad server (an ad service, not rebuilt): on 127.0.0.1 at a free port,
 * GET /config?appId= answers the app's platforms and positions that a test or the example
 * registered (code 1001 for an app it does not know), and GET /stat records ad events.
 * SDKConfiguration.ip is set to address().
 */
public class AdUnionServer {

    private final HttpServer server;
    private final Map<String, JSONArray> platforms = new HashMap<>();
    private final Map<String, JSONArray> positions = new HashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private AdUnionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, config(query(exchange).get("appId")));
            }
        });
        server.createContext("/stat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = query(exchange);
                events.add(params.get("event") + ":" + params.get("positionId") + ":" + params.get("adType"));
                answer(exchange, new JSONObject(Collections.singletonMap("code", 0)));
            }
        });
        server.start();
    }

    public static AdUnionServer start() throws IOException {
        return new AdUnionServer();
    }

    /** host:port, the value for SDKConfiguration.ip. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addPlatform(String appId, String code, String platformAppId, String secret) {
        try {
            list(platforms, appId).put(new JSONObject().put("name", code)
                    .put("appId", platformAppId).put("appSecret", secret));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void addPosition(String appId, String positionId, String code, String placementId) {
        try {
            list(positions, appId).put(new JSONObject().put("positionId", positionId).put("platformName", code)
                    .put("placementId", placementId).put("unionKey", appId + "/" + positionId));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The ad events received, as "event:positionId:adType". */
    public List<String> events() {
        return events;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject config(String appId) throws IOException {
        try {
            if (appId == null || (!platforms.containsKey(appId) && !positions.containsKey(appId))) {
                return new JSONObject().put("code", 1001).put("message", "unknown app id: " + appId);
            }
            JSONObject data = new JSONObject().put("platforms", list(platforms, appId))
                    .put("positions", list(positions, appId));
            return new JSONObject().put("code", 0).put("message", "ok").put("data", data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static JSONArray list(Map<String, JSONArray> map, String appId) {
        JSONArray array = map.get(appId);
        if (array == null) {
            array = new JSONArray();
            map.put(appId, array);
        }
        return array;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

/*
 * Stands in for the platform's pay server (a billing service), which can't be had here: the pay
 * paths of PlatformServer. Orders and balances are kept in memory. An order stays unpaid unless a
 * test's own call marks it paid (markPaid); a balance is zero unless a test sets it (setBalance).
 */
package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayHandlers {
    /** An order the pay server placed. */
    public static class Order {
        public final String id;
        public final String gameUnion;
        public final String uid;
        public final int money;
        public final String mark;
        public final String subject;
        public final String chmod;
        public volatile boolean paid;
        public volatile boolean delivered;

        Order(String id, Map<String, String> p) {
            this.id = id;
            gameUnion = p.get("game_union");
            uid = p.get("uid");
            money = Integer.parseInt(p.get("money"));
            mark = p.get("mark");
            subject = p.get("subject");
            chmod = p.get("chmod");
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("porder", id).put("mark", mark).put("money", money)
                    .put("subject", subject).put("status", paid ? 0 : 2).put("delivered", delivered ? 1 : 0);
        }
    }

    private final Map<String, PlatformServer.Game> games;
    private final Map<String, PlatformServer.Account> accounts;
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** The orders by id, in the order they were placed. */
    public final Map<String, Order> orders = Collections.synchronizedMap(new java.util.LinkedHashMap<String, Order>());
    private final Map<String, Double> balances = new ConcurrentHashMap<>();
    /** Game keys whose games run in the cloud. */
    public final Set<String> cloudGames = ConcurrentHashMap.newKeySet();
    /** The pay channels of every game: id to its configuration. */
    public final JSONObject channels = new JSONObject();
    /** Channels the platform closed, as "gameKey/channel id" to the channel's shutdown text. */
    private final Map<String, String> closed = new ConcurrentHashMap<>();
    /** Players under 18 (by uid) and the most that one of their orders may be. */
    public final Map<String, Integer> minorLimits = new ConcurrentHashMap<>();
    /** The coupon the next paid order earns, or null for none. */
    public volatile JSONObject coupon;

    PayHandlers(HttpServer http, Map<String, PlatformServer.Game> games,
                Map<String, PlatformServer.Account> accounts) {
        this.games = games;
        this.accounts = accounts;
        try {
            channels.put("68", channel("Alipay", 1, "1,6,30,98,198,328,648"))
                    .put("69", channel("WeChat", 2, "6,30,98,198,328,648"))
                    .put("0", channel("Balance", 3, "1,6,30,98"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/openapiv2/pay-index.html", new Handler() {
            @Override
            JSONObject answer(Map<String, String> p) throws JSONException {
                return payIndex(p);
            }
        });
        http.createContext("/sdk_pay_notify.php", new Handler() {
            @Override
            JSONObject answer(Map<String, String> p) throws JSONException {
                return payNotify(p);
            }
        });
        http.createContext("/openapiv2/coupon-recharge.html", new Handler() {
            @Override
            JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject c = coupon;
                if ("receive".equals(p.get("ac"))) {
                    return new JSONObject().put("code", 200).put("message", "Coupon taken");
                }
                return c == null ? new JSONObject().put("code", 100).put("message", "No coupon")
                        : new JSONObject().put("code", 200).put("message", "ok").put("result", c);
            }
        });
    }

    private static JSONObject channel(String name, int rank, String allow) throws JSONException {
        return new JSONObject().put("sdk_name", name).put("sdk_rank", rank).put("sdk_allow_money", allow)
                .put("sdk_hand_money", "6,30,98").put("sdk_finish_time", 1).put("stat", 0)
                .put("sdk_telphone", "400-100-" + rank);
    }

    /** A test's own call: the platform closes a pay channel of a game, saying why. */
    public void closeChannel(String gameKey, String id, String shutdown) {
        closed.put(gameKey + "/" + id, shutdown);
    }

    /** A test's own call: the user paid the order. */
    public void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** A test's own call: an order the user placed earlier in the game, paid or not. */
    public Order place(String gameKey, String uid, int money, String mark, boolean paid) {
        Map<String, String> p = new HashMap<>();
        p.put("game_union", "union-" + gameKey);
        p.put("uid", uid);
        p.put("money", String.valueOf(money));
        p.put("mark", mark);
        Order o = new Order("P" + ids.incrementAndGet(), p);
        o.paid = paid;
        orders.put(o.id, o);
        return o;
    }

    /** A test's own call: the user's platform balance. */
    public void setBalance(String uid, double amount) {
        balances.put(uid, amount);
    }

    public Order lastOrder() {
        synchronized (orders) {
            Order last = null;
            for (Order o : orders.values()) {
                last = o;
            }
            return last;
        }
    }

    private PlatformServer.Game gameOf(String union) {
        for (PlatformServer.Game game : games.values()) {
            if (("union-" + game.key).equals(union)) {
                return game;
            }
        }
        return null;
    }

    private JSONObject payIndex(Map<String, String> p) throws JSONException {
        String key = p.containsKey("device") ? new JSONObject(p.get("device")).optString("GAME_KEY") : "";
        PlatformServer.Account account = accounts.get(String.valueOf(p.get("state")));
        if (!games.containsKey(key)) {
            return new JSONObject().put("code", 10001).put("message", "unknown game key " + key);
        }
        if (account == null) {
            return new JSONObject().put("code", 401).put("message", "Log in to pay");
        }
        if (String.valueOf(p.get("sdk_sign")).length() != 16 || Integer.parseInt(p.get("pay_money")) <= 0) {
            return new JSONObject().put("code", 400).put("message", "Bad order");
        }
        return new JSONObject().put("code", 200).put("message", "ok").put("yun_game", cloudGames.contains(key) ? 1 : 0);
    }

    private JSONObject payNotify(Map<String, String> p) throws JSONException {
        String ac = String.valueOf(p.get("ac"));
        if ("payconfig".equals(ac)) {
            PlatformServer.Game game = gameOf(p.get("game_union"));
            if (game == null) {
                return new JSONObject().put("code", 404).put("message", "unknown game union");
            }
            JSONObject own = new JSONObject(channels.toString());
            for (Iterator<String> ids = own.keys(); ids.hasNext(); ) {
                String id = ids.next();
                String shutdown = closed.get(game.key + "/" + id);
                if (shutdown != null) {
                    own.getJSONObject(id).put("stat", 1).put("shutdown", shutdown);
                }
            }
            return new JSONObject().put("code", 200).put("pay_config", own).put("perm_num", 2);
        }
        if ("display".equals(ac)) {
            Order o = orders.get(p.get("porder"));
            return o == null ? new JSONObject().put("code", 404).put("message", "no such order")
                    : ok(new JSONObject().put("status", o.paid ? 0 : 2)
                    .put("message", o.paid ? "Paid" : "Not paid yet"));
        }
        if ("deliver".equals(ac)) {
            Order o = orders.get(p.get("porder"));
            if (o != null && o.uid.equals(p.get("uid"))) {
                o.delivered = true;
            }
            return ok(new JSONObject());
        }
        if (gameOf(p.get("game_union")) == null || !isUser(p.get("uid"))) {
            return new JSONObject().put("code", 401).put("stat", "fail").put("message", "unknown user or game");
        }
        String uid = p.get("uid");
        if ("amount".equals(ac)) {
            Double amount = balances.get(uid);
            return new JSONObject().put("code", 200).put("stat", "success")
                    .put("amount", new JSONObject().put("u_avallable_amount", amount == null ? 0 : amount));
        }
        if ("history".equals(ac)) {
            JSONArray list = new JSONArray();
            synchronized (orders) {
                for (Order o : orders.values()) {
                    if (o.uid.equals(uid) && o.gameUnion.equals(p.get("game_union"))
                            && (!"1".equals(p.get("undelivered")) || (o.paid && !o.delivered))) {
                        list.put(o.toJson());
                    }
                }
            }
            return ok(new JSONObject().put("orders", list));
        }
        if ("order".equals(ac) || "balance".equals(ac)) {
            Integer limit = minorLimits.get(uid);
            if (limit != null && Integer.parseInt(p.get("money")) > limit) {
                long midnight = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault())
                        .toEpochSecond();
                return new JSONObject().put("code", 403).put("message", "Over the pay limit for players under 18")
                        .put("order_check", new JSONObject().put("title", "Pay limit").put("positive_text", "OK")
                                .put("content", "Players under 18 may pay up to " + limit
                                        + " at a time. Today's limit resets in %before_start%.")
                                .put("time_left", midnight - System.currentTimeMillis() / 1000)
                                .put("time_template", "%hour%:%min%:%sec%"));
            }
            Order o = new Order("P" + ids.incrementAndGet(), p);
            orders.put(o.id, o);
            if ("order".equals(ac)) {
                return ok(new JSONObject().put("porder", o.id).put("mp_url", "weixin://dl/business/?t=" + o.id)
                        .put("pay_url", "https://pay.operate-pay.example/pay-page.html?porder=" + o.id
                                + "&return_url=" + p.get("return_url")));
            }
            synchronized (balances) {
                double have = balances.containsKey(uid) ? balances.get(uid) : 0;
                o.paid = have >= o.money;
                if (o.paid) {
                    balances.put(uid, have - o.money);
                }
            }
            return new JSONObject().put("code", 200).put("message", o.paid ? "Paid from balance" : "Balance too low")
                    .put("result", new JSONObject().put("porder", o.id).put("status", o.paid ? 0 : 3));
        }
        return new JSONObject().put("code", 400).put("message", "unknown ac " + ac);
    }

    private boolean isUser(String uid) {
        for (PlatformServer.Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject().put("code", 200).put("message", "ok").put("result", result);
    }

    private abstract static class Handler implements HttpHandler {
        abstract JSONObject answer(Map<String, String> params) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject body;
            try {
                body = answer(PlatformServer.params(exchange));
            } catch (JSONException | RuntimeException e) {
                body = new JSONObject();
            }
            PlatformServer.reply(exchange, body);
        }
    }

}

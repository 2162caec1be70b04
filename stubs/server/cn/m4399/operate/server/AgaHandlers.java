/*
 * Stands in for the platform's real-name and anti-addiction service, which can't be had here: the
 * real-name paths of PlatformServer. An account whose id card state is not 3 or 4 (no real name)
 * is answered 401 by the anti-cheat check, with the window that asks for a real name (402 with the
 * window of a real name under manual check for id card state 2); a real-named player whose play
 * time is limited gets 201 with a countdown window, and 402 once the time is up; a real name
 * sent to oauth-realname.html is taken as it comes (the service that checks it is not rebuilt) and
 * makes the account real-named. The label index answers the real-name windows' texts. A real-named
 * player a test gives a bubble text (bubbles) gets it as a bubble beside the answer. While a test
 * sets checkDown, the anti-cheat check answers 500.
 */
package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgaHandlers {
    /** The "type" of the real-name window the label index answers (4: the one that only tells). */
    public int windowType = 1;
    /** Seconds a player (by uid) may still play today; the time runs from the first check. */
    public final Map<String, Integer> playSeconds = new ConcurrentHashMap<>();
    /** The bubble text of a real-named player (by uid), shown for 3 seconds. */
    public final Map<String, String> bubbles = new ConcurrentHashMap<>();
    /** The anti-cheat check answers 500, as a service that is down. */
    public boolean checkDown;
    private final Map<String, Long> playEnds = new ConcurrentHashMap<>();
    private final Map<String, PlatformServer.Account> accounts;

    AgaHandlers(HttpServer http, Map<String, PlatformServer.Account> accounts) {
        this.accounts = accounts;
        http.createContext("/openapiv2/oauth-realname.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = PlatformServer.params(exchange);
                byte[] bytes;
                try {
                    bytes = realName(params).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    bytes = new byte[0];
                }
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }

    private JSONObject realName(Map<String, String> params) throws JSONException {
        PlatformServer.Account a = accounts.get(String.valueOf(params.get("state")));
        if (a == null) {
            return new JSONObject().put("code", 401).put("message", "unknown user");
        }
        if (isEmpty(params.get("real_name")) || isEmpty(params.get("id_serial"))) {
            return new JSONObject().put("code", 400).put("message", "name and id number are needed");
        }
        a.idCardState = 3;
        a.validateState = 1;
        return new JSONObject().put("code", 200).put("message", "ok").put("result", new JSONObject()
                .put("id_info", new JSONObject().put("idcard_state", a.idCardState)
                        .put("id_checked_real", true).put("idcard_editable", false)
                        .put("validateState", a.validateState)));
    }

    /** The anti-cheat answer for a known account. */
    JSONObject antiCheat(PlatformServer.Account a) throws JSONException {
        if (checkDown) {
            return new JSONObject().put("code", 500).put("message", "anti-cheat check is down");
        }
        if (!playSeconds.containsKey(a.uid)) {
            playEnds.remove(a.uid);
        }
        if ((a.idCardState == 3 || a.idCardState == 4) && playSeconds.containsKey(a.uid)) {
            if (!playEnds.containsKey(a.uid)) {
                playEnds.put(a.uid, System.currentTimeMillis() + playSeconds.get(a.uid) * 1000L);
            }
            long left = (playEnds.get(a.uid) - System.currentTimeMillis() + 999) / 1000;
            JSONObject window = left > 0
                    ? new JSONObject().put("title", "Play time").put("content", "Time left today: %before_start%")
                    .put("time_left", left).put("time_template", "%min%:%sec%")
                    : new JSONObject().put("title", "Time is up").put("content", "Come back tomorrow.");
            return new JSONObject().put("code", left > 0 ? 201 : 402)
                    .put("message", left > 0 ? "time is limited" : "time is up")
                    .put("result", new JSONObject().put("window", window));
        }
        if (a.idCardState == 3 || a.idCardState == 4) {
            String bubble = bubbles.get(a.uid);
            return new JSONObject().put("code", 200).put("message", "ok").put("result", bubble == null ? null
                    : new JSONObject().put("bubble", new JSONObject().put("tag", "aga").put("content", bubble)
                    .put("duration", 3).put("link", new JSONObject().put("text", "Rules").put("target", "rules"))));
        }
        if (a.idCardState == 2) {
            String page = "https://m.operate-api.example/realname/%s?uid=%%s&token=%%s&state=%%s";
            return new JSONObject().put("code", 402).put("message", "real name under check")
                    .put("result", new JSONObject().put("manual_check", new JSONObject()
                            .put("title", "Your real name is being checked")
                            .put("account", new JSONObject().put("name", a.name))
                            .put("tip", "It takes up to a day.")
                            .put("review", new JSONObject().put("text", "See the check")
                                    .put("page_url", String.format(page, "review")))
                            .put("foreign", new JSONObject().put("text", "Foreign id")
                                    .put("url", String.format(page, "foreign")))));
        }
        return new JSONObject().put("code", 401).put("message", "real name needed")
                .put("result", new JSONObject().put("window", new JSONObject()
                        .put("title", "Real name needed")
                        .put("content", "Give your real name to play, " + a.name + ".")
                        .put("negative", new JSONObject().put("name", "Other account").put("func", "switch"))
                        .put("positive", new JSONObject().put("name", "Give real name").put("func", "realname"))));
    }

    /** The label index's real-name windows; null for another key. */
    JSONObject label(String key) throws JSONException {
        if ("sdk_smrz_window_v2".equals(key)) {
            return new JSONObject().put("type", windowType).put("title", "Real name")
                    .put("content", "Your name and id number, as on your id card.")
                    .put("name_hint", "Name").put("id_hint", "Id number")
                    .put("submit", "Submit").put("confirm", "Log in with another account");
        }
        if ("sdk_smrz_window_ok".equals(key)) {
            return new JSONObject().put("title", "Under 18")
                    .put("content", "Play time is limited for players under 18. Is the id number right?")
                    .put("positive", "It is right").put("negative", "Change it");
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

/*
 * Stands in for the platform's sign-in service, which can't be had here: the paths of PlatformServer
 * behind web login, logout and the phone binding. The login page (login.html) is a plain page;
 * signing in on it (signIn, the page's own part, which a test does) gives a one-time code, which the
 * page's redirect to oauth-callback.html turns into the account's user (after the captcha of an
 * account at risk, or as one to sync first, which oauth-syncGameUser.html does). oauth-out.html ends
 * a login's state; bind-phone.html answers the phone an account has bound.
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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginHandlers {
    /** Uids of accounts that the platform syncs with the game at their next login. */
    public final Set<String> toSync = ConcurrentHashMap.newKeySet();
    /** Uid to the letters of the captcha an account at risk types at its login. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, PlatformServer.Account> accounts;

    LoginHandlers(HttpServer http, Map<String, PlatformServer.Account> accounts) {
        this.accounts = accounts;
        http.createContext("/openapiv2/login.html", new Reply("text/html") {
            @Override
            String answer(Map<String, String> params) {
                return "<html><body><form>Account <input name='username'/> Password"
                        + " <input type='password' name='password'/></form></body></html>";
            }
        });
        http.createContext("/openapi/oauth-callback.html", new Reply("application/json") {
            @Override
            String answer(Map<String, String> params) throws JSONException {
                String code = String.valueOf(params.get("code"));
                String state = codes.get(code);
                PlatformServer.Account a = state == null ? null : LoginHandlers.this.accounts.get(state);
                if (a == null) {
                    return new JSONObject().put("code", 401).put("message", "sign in again").toString();
                }
                String captcha = captchas.get(a.uid);
                if (captcha != null && !String.valueOf(params.get("captcha")).contains("\"" + captcha + "\"")) {
                    return new JSONObject().put("code", 101).put("message", "Type the letters to go on")
                            .put("captcha", new JSONObject().put("id", a.uid).put("url", "captcha:" + captcha)).toString();
                }
                codes.remove(code);
                captchas.remove(a.uid);
                if (toSync.contains(a.uid)) {
                    return new JSONObject().put("code", 102).put("message", "sync the account")
                            .put("user", user(a, state)).put("config", new JSONObject()
                                    .put("title", "Sync your account").put("content", "Keep playing as " + a.name)
                                    .put("account", a.name).put("nickname", a.name)).toString();
                }
                return user(a, state).put("code", 200).put("message", "ok").toString();
            }
        });
        http.createContext("/openapiv2/oauth-syncGameUser.html", new Reply("application/json") {
            @Override
            String answer(Map<String, String> params) throws JSONException {
                String state = String.valueOf(params.get("state"));
                PlatformServer.Account a = LoginHandlers.this.accounts.get(state);
                if (a == null || !toSync.remove(a.uid)) {
                    return new JSONObject().put("code", 401).put("message", "nothing to sync").toString();
                }
                return user(a, state).put("code", 200).put("message", "ok").toString();
            }
        });
        http.createContext("/openapiv2/oauth-out.html", new Reply("application/json") {
            @Override
            String answer(Map<String, String> params) throws JSONException {
                PlatformServer.Account a = LoginHandlers.this.accounts.remove(String.valueOf(params.get("state")));
                return new JSONObject().put("code", a == null ? 401 : 200)
                        .put("message", a == null ? "not logged in" : "ok").toString();
            }
        });
        http.createContext("/openapiv2/bind-phone.html", new Reply("application/json") {
            @Override
            String answer(Map<String, String> params) throws JSONException {
                PlatformServer.Account a = LoginHandlers.this.accounts.get(String.valueOf(params.get("state")));
                if (a == null || a.phone == null) {
                    return new JSONObject().put("code", a == null ? 607 : 404)
                            .put("message", a == null ? "login first" : "no phone bound").toString();
                }
                return new JSONObject().put("code", 200).put("message", "ok")
                        .put("phone", a.phone.substring(0, 3) + "****" + a.phone.substring(7)).toString();
            }
        });
    }

    private static JSONObject user(PlatformServer.Account a, String state) throws JSONException {
        return new JSONObject().put("uid", a.uid).put("username", a.name).put("nick", a.name)
                .put("state", state).put("greeting", "Welcome back, " + a.name).put("account_type", "4399")
                .put("idcard_state", a.idCardState).put("validate_state", a.validateState);
    }

    /**
     * The player signs in on the login page with an account's name: the one-time code the page
     * puts in its redirect to the oauth callback, or null for an unknown name.
     */
    public String signIn(String name) {
        for (Map.Entry<String, PlatformServer.Account> e : accounts.entrySet()) {
            if (e.getValue().name.equals(name)) {
                String code = UUID.randomUUID().toString();
                codes.put(code, e.getKey());
                return code;
            }
        }
        return null;
    }

    private abstract static class Reply implements HttpHandler {
        private final String type;

        Reply(String type) {
            this.type = type;
        }

        abstract String answer(Map<String, String> params) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body;
            try {
                body = answer(PlatformServer.params(exchange));
            } catch (JSONException e) {
                body = "{}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}

/*
 * Stands in for the platform's cloud archive server, which can't be had here: the archive paths of
 * PlatformServer. Archives are kept in memory per game (the GAME_KEY of the "device" parameter)
 * and user; each game has an RSA key pair, the server signs each reply's data with the private key
 * and the game hands the public one (publicKey) to CloudArchive.init.
 */
package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ArchiveHandlers {
    private final Map<String, PlatformServer.Account> accounts;
    private final Map<String, KeyPair> keys = new ConcurrentHashMap<>();
    /** "gameKey/uid" to the user's archives by index. */
    private final Map<String, Map<Integer, JSONObject>> archives = new ConcurrentHashMap<>();

    ArchiveHandlers(HttpServer http, Map<String, PlatformServer.Account> accounts) {
        this.accounts = accounts;
        http.createContext("/openapiv2/archive-list.html", new Handler() {
            @Override
            String answer(Map<Integer, JSONObject> mine, Map<String, String> params) {
                return new JSONArray(mine.values()).toString();
            }
        });
        http.createContext("/openapiv2/archive-get.html", new Handler() {
            @Override
            String answer(Map<Integer, JSONObject> mine, Map<String, String> params) {
                JSONObject archive = mine.get(Integer.valueOf(params.get("index")));
                return archive == null ? null : archive.toString();
            }
        });
        http.createContext("/openapiv2/archive-save.html", new Handler() {
            @Override
            String answer(Map<Integer, JSONObject> mine, Map<String, String> params) throws JSONException {
                int index = Integer.parseInt(params.get("index"));
                JSONObject archive = new JSONObject().put("index", index)
                        .put("title", params.get("title")).put("data", params.get("data"));
                mine.put(index, archive);
                return archive.toString();
            }
        });
    }

    /** The game's public key, Base64 of its X.509 form. */
    public String publicKey(String gameKey) {
        return Base64.getEncoder().encodeToString(keyPair(gameKey).getPublic().getEncoded());
    }

    private synchronized KeyPair keyPair(String gameKey) {
        KeyPair pair = keys.get(gameKey);
        if (pair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                pair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            keys.put(gameKey, pair);
        }
        return pair;
    }

    private abstract class Handler implements HttpHandler {
        /** The reply's data, or null when there is none. */
        abstract String answer(Map<Integer, JSONObject> mine, Map<String, String> params) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject body;
            try {
                Map<String, String> params = PlatformServer.params(exchange);
                String game = new JSONObject(params.get("device")).optString("GAME_KEY");
                PlatformServer.Account account = accounts.get(String.valueOf(params.get("access_token")));
                if (account == null || !account.uid.equals(params.get("uid"))) {
                    body = new JSONObject().put("code", 401).put("message", "not logged in");
                } else {
                    Map<Integer, JSONObject> mine = archives.get(game + "/" + account.uid);
                    if (mine == null) {
                        mine = new TreeMap<>();
                        archives.put(game + "/" + account.uid, mine);
                    }
                    String data = answer(mine, params);
                    body = data == null
                            ? new JSONObject().put("code", 404).put("message", "no archive " + params.get("index"))
                            : new JSONObject().put("code", 100).put("message", "ok").put("data", data)
                                    .put("sign", sign(game, data));
                }
            } catch (JSONException | RuntimeException | GeneralSecurityException e) {
                body = new JSONObject();
            }
            PlatformServer.reply(exchange, body);
        }
    }

    private String sign(String game, String data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keyPair(game).getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

}

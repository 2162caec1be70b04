/*
 * Stands in for the platform's download server of a game's new versions, which can't be had here:
 * the path /download/ of PlatformServer. Each name is served as bytes made from it (not a real
 * APK); a test may make a name missing (404) or cut short (its full length announced, half sent).
 */
package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UpgradeHandlers {
    public final Set<String> missing = ConcurrentHashMap.newKeySet();
    public final Set<String> cut = ConcurrentHashMap.newKeySet();

    UpgradeHandlers(HttpServer http) {
        http.createContext("/download/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/download/".length());
                if (missing.contains(name)) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] bytes = file(name);
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes, 0, cut.contains(name) ? bytes.length / 2 : bytes.length);
                out.flush();
                // A file cut short fails to close here, and the server drops the connection.
                out.close();
            }
        });
    }

    /** The bytes served for {@code name}: some tens of KB, made from the name. */
    public static byte[] file(String name) {
        byte[] bytes = new byte[40000 + name.length() * 100];
        int seed = name.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            seed = seed * 1103515245 + 12345;
            bytes[i] = (byte) (seed >>> 16);
        }
        return bytes;
    }
}

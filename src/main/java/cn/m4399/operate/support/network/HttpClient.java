/*
 * Builds one request by chained calls and then sends it. requestSync adds the parameters, sends
 * the URL through target and turns any IOException into status -1 with a readable reason. execute
 * runs the reply through toResult into an AlResult that holds a JsonResponse made by reflection,
 * while send wraps the raw reply itself. Both run on the shared executor and hand their result to
 * deliver, which calls back on the main looper. The method, URL and parameters are plain mutable
 * fields that the worker thread reads, so set them all before sending.
 */
package cn.m4399.operate.support.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;

/**
 * One HTTP request: a method, a URL and its parameters (in the query for GET, as a form for POST).
 * It runs off the main thread with HttpURLConnection and calls back on the main thread.
 * <p>
 * When the system property {@value #SERVER_PROPERTY} is set (e.g. http://127.0.0.1:41234), it
 * takes the place of the scheme, host and port of every URL, so that requests reach that server.
 */
public class HttpClient {
    /**
     * When set, the value is read again on every call to target, so it also redirects the image
     * loads of ImageLoader.
     */
    public static final String SERVER_PROPERTY = "cn.m4399.operate.server";
    /**
     * Used as both the connect timeout and the read timeout, so either step can fail with a
     * SocketTimeoutException after 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Not final, because get(String) can turn a POST builder into a GET.
     */
    private String method;
    private String url;
    /**
     * Insertion order is kept, so the encoded string lists the keys in the order they were added.
     * A repeated key replaces the value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    private HttpClient(String method) {
        this.method = method;
    }

    /**
     * A POST request.
     */
    public static HttpClient create() {
        // post, newRequest and getInstance all delegate here, so each of them starts as POST.
        return new HttpClient("POST");
    }

    public static HttpClient post() {
        return create();
    }

    public static HttpClient newRequest() {
        return create();
    }

    public static HttpClient getInstance() {
        return create();
    }

    /**
     * A GET request.
     */
    public static HttpClient get() {
        return new HttpClient("GET");
    }

    /**
     * A GET request, for checking pages.
     */
    public static HttpClient getWebClient() {
        return get();
    }

    /**
     * Makes this a GET of {@code url}.
     */
    public HttpClient get(String url) {
        // Overrides whichever method the factory chose.
        this.method = "GET";
        return url(url);
    }

    public HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public HttpClient param(String key, Object value) {
        // A null value is stored as an empty string so that encode never meets null; param("a",
        // null) sends "a=".
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public HttpClient params(Map<String, ?> values) {
        // A null map adds nothing.
        if (values != null) {
            for (Map.Entry<String, ?> e : values.entrySet()) {
                param(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    /**
     * Sends the request and hands {@code callback} an instance of {@code type} made from the reply.
     */
    public <T extends JsonResponse> void execute(final Class<T> type, final Callback<T> callback) {
        // requestSync blocks, so it runs on the executor. toResult also runs there, which keeps
        // JSON parsing and construction of the response off the main thread.
        AppConfig.executor().submit(new Runnable() {
            @Override
            public void run() {
                deliver(callback, toResult(type, requestSync()));
            }
        });
    }

    public <T extends JsonResponse> void request(Class<T> type, Callback<T> callback) {
        execute(type, callback);
    }

    /**
     * Sends the request and hands {@code callback} the reply as it came.
     */
    public void send(final Callback<RawResponse> callback) {
        AppConfig.executor().submit(new Runnable() {
            @Override
            public void run() {
                RawResponse raw = requestSync();
                // A negative status means requestSync caught an IOException, and its body carries
                // the reason as the message. Otherwise the code is the HTTP status and only 2xx
                // counts as success, e.g. 404 gives code 404 with success false.
                deliver(callback, raw.status < 0
                        ? new AlResult<RawResponse>(AlResult.CODE_NETWORK_ERROR, false, raw.body, raw)
                        : new AlResult<RawResponse>(raw.status, raw.status >= 200 && raw.status < 300, "", raw));
            }
        });
    }

    /**
     * Sends the request on this thread. With no reply the status is -1 and the body says why.
     */
    public RawResponse requestSync() {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            boolean isGet = "GET".equals(method);
            String target = target(url);
            if (isGet && !query.isEmpty()) {
                target += (target.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            String ua = AppConfig.get().userAgent;
            if (!TextUtils.isEmpty(ua)) {
                conn.setRequestProperty("User-Agent", ua);
            }
            // A POST sends the same encoded string as a form body, which is an empty body when
            // there are no parameters.
            if (!isGet) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // For 4xx and 5xx statuses getInputStream throws, so the error stream is read instead.
            // That stream can be null, which gives an empty body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new RawResponse(status, in == null ? "" : read(in));
        } catch (IOException e) {
            Logger.warn("Request %s failed: %s", url, e);
            return new RawResponse(-1, networkError(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * {@code url} with the scheme, host and port of the server setting, when it is set.
     */
    public static String target(String url) {
        // With the property unset or empty, the URL is returned unchanged.
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        try {
            URL origin = new URL(url);
            URL replace = new URL(server);
            return replace.getProtocol() + "://" + replace.getAuthority() + origin.getFile()
                    + (origin.getRef() == null ? "" : "#" + origin.getRef());
        } catch (MalformedURLException e) {
            // If either URL cannot be parsed, the request goes to the original URL.
            return url;
        }
    }

    private static <T extends JsonResponse> AlResult<T> toResult(Class<T> type, RawResponse raw) {
        if (raw.status < 0) {
            return new AlResult<>(AlResult.CODE_NETWORK_ERROR, false, raw.body);
        }
        JSONObject json;
        try {
            json = new JSONObject(raw.body);
        } catch (JSONException e) {
            // A reply that is no JSON (a page, an empty body) has no fields.
            json = new JSONObject();
        }
        T response;
        try {
            // type must have a no-argument constructor; setAccessible lets a private one be used
            // as well.
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            response = c.newInstance();
        } catch (Exception e) {
            Logger.error(e);
            return new AlResult<>(raw.status, false, "Can't create " + type.getName());
        }
        // isSuccess is called before code and message are read and before parse, so an
        // implementation can record fields from the whole reply.
        boolean success = response.isSuccess(raw.status, json);
        // A "code" field in the reply replaces the HTTP status; if it is absent or not numeric,
        // the HTTP status is used.
        int code = json.has("code") ? json.optInt("code", raw.status) : raw.status;
        // "message" is preferred, then "msg", then the empty string.
        String message = json.optString("message", json.optString("msg", ""));
        if (success) {
            JSONObject data = json.optJSONObject("result");
            response.parse(data != null ? data : json);
        } else if (message.isEmpty()) {
            // A failure without a message gets the general localised network error text.
            message = message("m4399_network_error_normal", "");
        }
        return new AlResult<>(code, success, message, response);
    }

    private static <T> void deliver(final Callback<T> callback, final AlResult<T> result) {
        // Callbacks always run on the main thread, whichever thread sent the request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    private static String networkError(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return message("m4399_network_error_timeout", e.toString());
        }
        if (!NetworkUtils.isConnected()) {
            return message("m4399_network_error_no_connection", e.toString());
        }
        return message("m4399_network_error_normal", e.toString());
    }

    private static String message(String name, String fallback) {
        // Without an app context the fallback is returned: the empty string from toResult, or
        // e.toString() from networkError.
        return AppConfig.getContext() == null ? fallback : ResUtils.getString(ResUtils.stringId(name));
    }

    /**
     * Keys and values are URL-encoded as UTF-8, so a space becomes "+" and "&" becomes "%26".
     */
    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Closes the stream itself and decodes the body as UTF-8, whatever charset the server names.
     */
    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

/*
 * Collects an event's fields into one JSON object through chained setters, then writes it to the
 * SDK's log when track, report or commit is called; the three do the same. The object gets its
 * type and time when the tracker is built, so the logged time is the moment of construction, not
 * of track. All setters write into that one object, so setting a key twice keeps the last value.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

import cn.m4399.operate.support.Logger;

/**
 * Records an event of the SDK with its details (what, where, the result, an error) as JSON. The code
 * names no address for events, so they go to the SDK's log.
 */
public class EventTracker {
    private final JsonBuilder builder = new JsonBuilder().withType("event");

    /**
     * Records the event {@code name} with no details.
     */
    public static void track(String name) {
        new EventTracker().event(name).track();
    }

    public EventTracker event(String name) {
        builder.put("event", name);
        return this;
    }

    public EventTracker tag(String name) {
        return event(name);
    }

    public EventTracker url(String url) {
        builder.put("url", url);
        return this;
    }

    public EventTracker agent(String userAgent) {
        builder.put("agent", userAgent);
        return this;
    }

    public EventTracker userAgent(String userAgent) {
        return agent(userAgent);
    }

    public EventTracker code(int code) {
        builder.put("code", code);
        return this;
    }

    public EventTracker message(String message) {
        builder.put("message", message);
        return this;
    }

    public EventTracker extra(String extra) {
        builder.put("extra", extra);
        return this;
    }

    public EventTracker body(String body) {
        builder.put("body", body);
        return this;
    }

    public EventTracker method(String method) {
        builder.put("method", method);
        return this;
    }

    public EventTracker source(String source) {
        builder.put("source", source);
        return this;
    }

    public EventTracker params(Map<String, ?> params) {
        // The map's entries become a nested JSON object; a null map puts null, which org.json's
        // put takes as removing the key.
        builder.put("params", params == null ? null : new JSONObject(params));
        return this;
    }

    public EventTracker activity(Activity activity) {
        // Uses the same "source" key as source(), so whichever of the two is called last wins.
        return source(activity == null ? null : activity.getClass().getName());
    }

    public EventTracker intent(Intent intent) {
        builder.put("intent", intent == null ? null : intent.toUri(0));
        return this;
    }

    public EventTracker error(Throwable e) {
        builder.put("error", Log.getStackTraceString(e));
        return this;
    }

    /**
     * builder.build() returns the same object each time, so track can be called again and then
     * logs any fields added since.
     */
    public void track() {
        Logger.info("Event: %s", builder.build());
    }

    public void report() {
        track();
    }

    public void commit() {
        track();
    }
}

/*
 * Stands in for China Mobile's one-key login SDK (com.cmic.gen.sdk), which can't be had here: the
 * listener its auth page calls to show (a) and hide (b) the caller's progress while it logs in.
 */
package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface f {
    void a(Context context, JSONObject data);

    void b(Context context, JSONObject data);
}

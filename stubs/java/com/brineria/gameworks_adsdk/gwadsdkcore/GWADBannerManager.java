// Stands in for the Gameworks host SDK (gwadsdkcore): the host's banner manager, which puts a plug-in's
// banner view on the activity's root view; only what GWADSDK_m4399 calls.
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GWADBannerManager {
    private static final GWADBannerManager instance = new GWADBannerManager();

    public static GWADBannerManager GetInstance() {
        return instance;
    }

    public void addViewToRoot(Activity activity, View view, FrameLayout.LayoutParams params) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
    }
}

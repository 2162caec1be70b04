// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.StandInNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the MBridge SDK's advanced native ad handler (see StandInNetwork): its view group
 * gets a plain placeholder ad of the set size on load, titled as the element style says, with a
 * close control when its state is positive; the impression is logged when the handler resumes.
 */
public class MBNativeAdvancedHandler {

    private final MBridgeIds ids;
    private final FrameLayout adView;
    private int width;
    private int height;
    private MBMultiStateEnum closeState = MBMultiStateEnum.negative;
    private int muteState;
    private int loopPlay;
    private JSONObject style;
    private NativeAdvancedAdListener listener;
    private boolean loaded;

    public MBNativeAdvancedHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.adView = new FrameLayout(context);
    }

    public void setNativeViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCloseButtonState(MBMultiStateEnum state) {
        closeState = state;
    }

    /**
     * The mute state is stored but never read, since no video plays in this stub; the real SDK
     * applies it to the native ad's video sound.
     */
    public void setPlayMuteState(int state) {
        muteState = state;
    }

    /**
     * The loop-play type is stored but never read in this stub; the real SDK uses it to decide how
     * the native ad's video plays on its own.
     */
    public void autoLoopPlay(int type) {
        loopPlay = type;
    }

    public void setViewElementStyle(JSONObject style) {
        this.style = style;
    }

    public ViewGroup getAdViewGroup() {
        return adView;
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final String error = StandInNetwork.loadError(ids.unitId);
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                final NativeAdvancedAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (error != null) {
                    l.onLoadFailed(ids, error);
                    return;
                }
                adView.removeAllViews();
                TextView ad = StandInNetwork.placeholder(adView.getContext(), "Native ad", Color.rgb(150, 90, 20), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        l.onClick(ids);
                    }
                });
                applyTitleStyle(ad);
                adView.addView(ad, new FrameLayout.LayoutParams(width, height));
                if (closeState == MBMultiStateEnum.positive) {
                    StandInNetwork.addCloseButton(adView, "X", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adView.removeAllViews();
                            l.onClose(ids);
                        }
                    });
                }
                loaded = true;
                l.onLoadSuccessed(ids);
            }
        });
    }

    private void applyTitleStyle(TextView title) {
        JSONArray list = style == null ? null : style.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            JSONObject values = item == null ? null : item.optJSONObject("values");
            if (values != null && "title".equals(item.optString("target"))) {
                title.setPadding(values.optInt("paddingLeft"), 0, 0, 0);
                if (values.has("fontSize")) {
                    title.setTextSize(values.optInt("fontSize"));
                }
            }
        }
    }

    public void onResume() {
        if (loaded && listener != null) {
            loaded = false;
            final NativeAdvancedAdListener l = listener;
            StandInNetwork.post(new Runnable() {
                @Override
                public void run() {
                    l.onLogImpression(ids);
                }
            });
        }
    }

    public void release() {
        listener = null;
        loaded = false;
        adView.removeAllViews();
    }
}

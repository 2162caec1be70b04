/*
 * Adapts the MBridge advanced native handler to the shared native-ad listener and also acts as
 * that handler's own callback listener. loadAd checks that the SDK class exists and resolves the
 * requested view size. initData then releases any previous handler, builds and styles a new one
 * and captures its ad view, after which load() is called. On success the captured view is detached
 * from any old parent and handed to the listener, while impressions, clicks, closes and load
 * errors are forwarded to listenerWrapper.
 */
package com.elvatix.adunion.mads.nativead.channel;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.ReflectionUtils;

import org.json.JSONObject;

public class MobNativeAd extends BaseNativeAd implements NativeAdvancedAdListener {
    private static final String TAG = MobNativeAd.class.getSimpleName();
    private static final String CLASS_NAME = "com.mbridge.msdk.out.MBNativeAdvancedHandler";

    /**
     * Pixel size used when no size is given or when a dimension carries its sentinel value; the
     * two fields below keep the last resolved size across loads.
     */
    private static final int DEFAULT_NATIVE_WIDTH = 640;
    private static final int DEFAULT_NATIVE_HEIGHT = 320;

    private int nativeWidth = DEFAULT_NATIVE_WIDTH;
    private int nativeHeight = DEFAULT_NATIVE_HEIGHT;

    private ViewGroup mAdvancedNativeView;
    private MBNativeAdvancedHandler mbNativeAdvancedHandler;

    @Override
    protected void loadAd() {
        if (ReflectionUtils.isClassNotExists(CLASS_NAME)) {
            listenerWrapper.onNativeAdError(AdUnionErrorCode
                    .getAdLoadFailedMessage("Native",
                            AdUnionErrorCode.getPlatformNoAd(CLASS_NAME)));
            return;
        }
        // The size has to be resolved before initData, which passes it to setNativeViewSize.
        parseNativeSize(nativeAdSize);
        LogUtils.flog(TAG, "load unityId = " + adPosition.positionId);
        initData(activity, adPosition);

        // Null here means the SDK class check passed but initData failed and has already reported
        // the error.
        if (mbNativeAdvancedHandler != null) {
            mbNativeAdvancedHandler.load();
        }
    }

    /**
     * 解析Native像素
     */
    private void parseNativeSize(NativeAdSize nativeAdSize) {
        // A null size leaves the current width and height unchanged, so they stay at the defaults
        // or at the values from a previous load.
        if (nativeAdSize == null) {
            return;
        }
        // Width -1 and height -2 fall back to the defaults, and any other value, including 0 or
        // another negative, is used as is; for example 600 by -2 gives 600 by 320.
        if (nativeAdSize.getWidth() == -1) {
            nativeWidth = DEFAULT_NATIVE_WIDTH;
        } else {
            nativeWidth = nativeAdSize.getWidth();
        }
        if (nativeAdSize.getHeight() == -2) {
            nativeHeight = DEFAULT_NATIVE_HEIGHT;
        } else {
            nativeHeight = nativeAdSize.getHeight();
        }
    }

    private boolean isLand() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void initData(Activity act, AdPosition adPosition) {

        // A failure here is reported and clears the handler, so loadAd skips load().
        try {
            // The handler of an earlier load is released before it is replaced.
            onAdDestroy();
            mbNativeAdvancedHandler = new MBNativeAdvancedHandler(act, adPosition.placementId, adPosition.positionId);
            mbNativeAdvancedHandler.setNativeViewSize(nativeWidth, nativeHeight);
            mbNativeAdvancedHandler.setCloseButtonState(MBMultiStateEnum.positive);
            mbNativeAdvancedHandler.setPlayMuteState(1);
            mbNativeAdvancedHandler.autoLoopPlay(3);
            // Styling rules as JSON, where each list entry names a view element in target and
            // gives the style values to apply to it; a parse error lands in the catch below.
            String jsonValue = "{\"list\": [{\n" +
                    "\"target\": \"title\",\n" +
                    "\"values\": {\n" +
                    "\"paddingLeft\": 15,\"backgroundColor\": \"yellow\",\n" +
                    "                    \"fontSize\": 15,\n" +
                    "                    \"color\": \"red\"\n" +
                    "                  }\n" +
                    "              },{\n" +
                    "                  \"target\": \"mediaContent\",\n" +
                    "\n" +
                    "                  \"values\": {\n" +
                    "                      \"paddingLeft\": 60\n" +
                    "                  }\n" +
                    "              }]\n" +
                    "            }";
            JSONObject jsonObject = new JSONObject(jsonValue);
            mbNativeAdvancedHandler.setViewElementStyle(jsonObject);
            // The ad view is taken before loading, so onLoadSuccessed hands this same view object
            // to the listener.
            mAdvancedNativeView = mbNativeAdvancedHandler.getAdViewGroup();
            mbNativeAdvancedHandler.setAdListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            mbNativeAdvancedHandler = null;
            listenerWrapper.onNativeAdError(AdUnionErrorCode.getAdLoadFailedMessage("Native", e.toString()));
        }
    }

    @Override
    public void onAdDestroy() {
        if (mbNativeAdvancedHandler != null) {
            mbNativeAdvancedHandler.release();
        }
    }

    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds, String error) {
        String adLoadFailedMessage = AdUnionErrorCode.getAdLoadFailedMessage("Native", error);
        LogUtils.flog(TAG, adLoadFailedMessage);
        listenerWrapper.onNativeAdError(adLoadFailedMessage);
    }

    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
        // A view from an earlier load may still be attached to a host layout, and Android rejects
        // adding a view that already has a parent, so it is removed first.
        if (mAdvancedNativeView != null && mAdvancedNativeView.getParent() != null) {
            ((ViewGroup) mAdvancedNativeView.getParent()).removeView(mAdvancedNativeView);
        }
        listenerWrapper.onNativeAdLoaded(mAdvancedNativeView);
        mbNativeAdvancedHandler.onResume();
    }

    @Override
    public void onLogImpression(MBridgeIds mBridgeIds) {
        listenerWrapper.onNativeAdExposure();
    }

    @Override
    public void onClick(MBridgeIds mBridgeIds) {
        listenerWrapper.onNativeAdClicked();
    }

    @Override
    public void onLeaveApp(MBridgeIds mBridgeIds) {
    }

    @Override
    public void showFullScreen(MBridgeIds mBridgeIds) {
    }

    @Override
    public void closeFullScreen(MBridgeIds mBridgeIds) {
    }

    @Override
    public void onClose(MBridgeIds mBridgeIds) {
        listenerWrapper.onNativeAdClosed();
    }
}

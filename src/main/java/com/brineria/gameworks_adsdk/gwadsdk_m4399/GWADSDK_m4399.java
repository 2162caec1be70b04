/*
 * Connects the host's ad template to the AdUnion SDK for three ad types: "inst" (a full-screen
 * video), "video" (a rewarded video) and "banner". initComponents reads this plugin's app id and
 * priorities, starts the SDK and, on the UI thread, creates two main-looper handlers. preloadAd
 * uses those handlers to build the full-screen and reward objects after a delay, and the SDK
 * listeners rebuild them after each failure or close. A banner loads only when showBanner asks for
 * one: its view is moved into a RelativeLayout holder inside a FrameLayout container, and
 * hideBanner tears all of this down. initComponents must run first, because the show and banner
 * calls return while isInitialized is false and the delayed reloads return while the handlers are
 * null.
 */
package com.brineria.gameworks_adsdk.gwadsdk_m4399;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elvatix.adunion.AdUnionBanner;
import com.elvatix.adunion.AdUnionFullScreenVideo;
import com.elvatix.adunion.AdUnionRewardVideo;
import com.elvatix.adunion.AdUnionSDK;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBannerManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;
import com.brineria.gameworks_adsdk.utils.GLog;

/**
 * Each ad type is switched on by its configured priority. initComponents returns early when all
 * three priorities are at most 1, while preloadAd returns early only when all three are below 1.
 */
public class GWADSDK_m4399 extends BaseGameworksAdTemplate implements IGameworksADTemplate {
    /**
     * getPluginName returns this mark, so it is the key for every config lookup (app id,
     * priorities, scene IDs) and the source name passed to every listener callback.
     */
    public static final String ADSRV_MARK = "m4399";
    public static final String ADSRV_VERSION = "1.4.1";
    private Activity currentActivity = null;
    private AdUnionBanner adUnionBanner;
    private AdUnionFullScreenVideo adUnionFullScreenVideo;
    private AdUnionRewardVideo adUnionVideoAd;
    private boolean instAdAvaliable = false;
    private boolean videoAdAvaliable = false;
    private boolean isInitialized = false;
    private IGameworksADBannerListener bannerListener = null;
    private IGameworksADShowListener videoListener = null;
    private IGameworksADRewardListener rewardListener = null;
    private IGameworksADPreloadListener preloadListener = null;
    /**
     * These handlers are static, so all instances share them, and both are bound to the main
     * looper. They stay null until the runnable posted in initComponents runs, and until then
     * reloadInstDelay and reloadVideoDelay return without scheduling anything.
     */
    private static Handler insthandler = null;
    private static Handler videohandler = null;
    /**
     * setBannerLayoutGravity sets this to either TOP or BOTTOM. It is read the next time a banner
     * is laid out and by showBanner.
     */
    private int view_gravity = Gravity.BOTTOM;

    /**
     * mBannerContainer is the view handed to GWADBannerManager for the root, and mBannerView holds
     * the SDK's banner view inside it. hideBanner and onBannerClosed set both back to null.
     */
    private FrameLayout mBannerContainer;
    private RelativeLayout mBannerView;
    private boolean isBannerShowing = false;
    private boolean isBannerLoaded = false;
    private boolean isTestMode = false;
    /**
     * Decides whether a freshly loaded banner is made visible at once. showBanner sets it to true
     * and hideBanner clears it.
     */
    private boolean bannershowDefault = false;

    @Override
    public void initComponents(Activity activity) {
        currentActivity = activity;
        String appid = getAppid(getPluginName());
        // getPriority falls back to 10 when nothing is configured. If all three types sit at 1 or
        // lower, the SDK is never initialized, so isInitialized stays false and every later show
        // or banner call returns.
        if (getPriority("inst")<=1&& getPriority("banner")<=1&& getPriority("video")<=1){
            return;        }
        if (TextUtils.isEmpty(appid)) {
            return;
        }

        GLog.Log( "m4399 plugin initComponents");
        // The handlers are created asynchronously on the UI thread, and the SDK init below does
        // not wait for them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                insthandler=new Handler(Looper.getMainLooper());
                videohandler=new Handler(Looper.getMainLooper());}
        });
        //初始化SDK
        AdUnionSDK.init(currentActivity, appid, isTestMode, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                GLog.LogError("SDK initialize onSucceed");
                isInitialized=true;
            }

            @Override
            public void onFailed(String message) {
                GLog.LogError("SDK initialize onFailed,error msg = " + message);
                isInitialized=false;
            }
        });
    }

    @Override
    public boolean isInstAdAvaliable() {
        // Readiness comes straight from the SDK object. The object is still null during the 1500
        // ms after preloadAd, so this returns false in that window.
        if (adUnionFullScreenVideo == null) return false;
        else return adUnionFullScreenVideo.isReady();
    }

    @Override
    public boolean isVideoAdAvaliable() {
        if (adUnionVideoAd == null) return false;
        else return adUnionVideoAd.isReady();
    }

    @Override
    public boolean isBannerAdAvaliable() {
        // Looks only at configuration, not load state. For example, a banner priority of 5 with a
        // non-empty scene ID returns true even before anything has loaded.
        if (getPriority("banner")<=1||TextUtils.isEmpty(getBannerSceneID(getPluginName()))) return false;
        else return true;
    }

    @Override
    public int getPriority(String adtype) {
        // Any other type returns 0, which is below every threshold used here. For example,
        // getPriority("splash") gives 0, so that type never counts as enabled.
        if (adtype.equals("inst"))
            return getInstAdPriority(getPluginName(), 10);
        else if (adtype.equals("video"))
            return getVideoAdPriority(getPluginName(), 10);
        else if (adtype.equals("banner"))
            return getBannerAdPriority(getPluginName(), 10);
        return 0;
    }

    @Override
    public void enableTestMode() {
        isTestMode = true;
    }

    @Override
    public void preloadAd(Activity activity, IGameworksADPreloadListener inlistener) {
        // The listener is stored before the priority check, so a call that is skipped still
        // replaces the previous listener.
        preloadListener = inlistener;
        if (getPriority("inst") < 1 && getPriority("video") < 1 && getPriority("banner") < 1) {
            return;
        }
        // The inst object is built after 1500 ms and the video object after 3000 ms. Neither step
        // is taken when its own priority is below 1 or its scene ID is empty.
        reloadInstDelay();
        reloadVideoDelay();
    }

    private void reloadVideoDelay() {
        if (getPriority("video") < 1 || TextUtils.isEmpty(getVideoSceneID(getPluginName()))) return;
        // The worker thread only posts to the main-looper handler, so reloadVideoAd runs on the
        // main thread 3000 ms later, using whatever currentActivity holds at that moment. Calls
        // are not merged: each one posts its own reload, and each reload releases the object
        // before it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (videohandler==null)
                    return;

                videohandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadVideoAd(currentActivity);
                    }
                }, 3000);
            }
        }).start();
    }

    private void reloadInstDelay() {
        if (getPriority("inst") < 1 || TextUtils.isEmpty(getInstSceneID(getPluginName())))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (insthandler==null)
                    return;
                // Same pattern as the video path with a 1500 ms delay. This method is also called
                // after every inst failure and close, so a failing inst keeps retrying every 1.5
                // s.
                insthandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadInstAd(currentActivity);
                    }
                }, 1500);
            }
        }).start();
    }

    /**
     * A new AdUnionBanner is created only when none exists. If one is already present, the call
     * just records showDefault. The result arrives through aubannerAdListener, which calls
     * createBannerContent when loading succeeds.
     */
    private void reloadBannerAdContent_Internal(final Activity activity,final boolean showDefault) {
        if (!isInitialized)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLog.Log("[GWADSDK_m4399]Loading banner....");
                bannershowDefault =showDefault;
                if ( adUnionBanner==null){
                isBannerLoaded = false;
                // The scene ID is read at the moment of loading, so a config change takes effect
                // on the next banner created after hideBanner.
                adUnionBanner = new AdUnionBanner(activity, BaseGameworksAdTemplate.getBannerSceneID(getPluginName()), aubannerAdListener);
                adUnionBanner.loadAd();
                }
            }
        });
    }

    OnAuBannerAdListener aubannerAdListener=new OnAuBannerAdListener() {
        @Override
        public void onBannerLoaded(View view) {
            GLog.Log("GWADSDK_m4399 banner loaded!");
            // createBannerContent posts its own work to the UI thread, so the thread this callback
            // runs on does not matter.
            createBannerContent(view);
        }

        @Override
        public void onBannerFailed(String message) {
            GLog.LogError("GWADSDK_m4399 banner load error:"+message);
            // The error text passed on is prefixed with the plugin mark, for example "m4399
            // timeout" for a message of "timeout".
            if (bannerListener != null) {
                bannerListener.onBannerError("m4399 "+message);}
        }

        @Override
        public void onBannerClosed() {
            // On close the banner is dropped as hideBanner drops it, so the next showBanner loads
            // a new one.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GLog.LogError("GWADSDK_m4399 banner closed");
                    // The holder is emptied and the container hidden first. hideBanner then
                    // removes the container from its parent and clears the remaining banner fields
                    // along with the showing flags.
                    mBannerView.removeAllViews();
                    mBannerView=null;
                    mBannerContainer.removeAllViews();
                    mBannerContainer.setVisibility(View.GONE);
                    hideBanner(currentActivity);
                    if (bannerListener != null) {
                        bannerListener.onBannerClose("m4399");}
                }
            });


        }

        @Override
        public void onBannerClicked() {

        }
    };

    private void createBannerContent(final View view){
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When a container already exists and the banner is meant to show by default, the
                // newly delivered view is not placed.
                if (mBannerContainer!=null&& bannershowDefault){
                    return;
                }
                int display_gravity=Gravity.BOTTOM;
                if (view_gravity==Gravity.TOP) display_gravity=Gravity.TOP;
                DisplayMetrics dm = currentActivity.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                int BannerAdWidth;
                int BannerAdHeight;
                int bannerMargin = 0;

                // In portrait the banner spans the full width at a 640:100 ratio: 1080x1920 gives
                // 1080 wide by 108000/640 = 168 high. In landscape the height is 100/1136 of the
                // width and the width follows the 640:100 ratio: 2340x1080 gives 205 high and
                // 205*640/100 = 1312 wide.
                if (screenWidth<=screenHeight){
                    BannerAdWidth = (int) (screenWidth * 1.0f);
                    BannerAdHeight = BannerAdWidth * 100 / 640;
                    bannerMargin = (screenWidth - BannerAdWidth) / 2;
                }else {
                    BannerAdHeight=(int)(((float) 100 /1136)*screenWidth);
                    BannerAdWidth=(int)(BannerAdHeight*640/(float)100);
                    bannerMargin = (screenWidth - BannerAdWidth) / 2;
                }
                try {
                    if (mBannerContainer==null){
                        mBannerContainer = new FrameLayout(currentActivity);
                    }
                    // The container takes the computed pixel size and is pinned to the top or
                    // bottom edge, centered horizontally.
                    FrameLayout.LayoutParams bannerContainerParams = new FrameLayout.LayoutParams(BannerAdWidth,BannerAdHeight);
                    bannerContainerParams.width = BannerAdWidth;
                    bannerContainerParams.height = BannerAdHeight;
                    bannerContainerParams.gravity=display_gravity|Gravity.CENTER_HORIZONTAL;
                    if (mBannerView==null){
                        mBannerView =new RelativeLayout(currentActivity);
                    }
                    // The holder wraps its content, aligns to its parent's bottom edge with a 1 px
                    // bottom margin and is centered horizontally.
                    RelativeLayout.LayoutParams layoutparams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutparams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                    layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                    layoutparams.bottomMargin = 1;
                    mBannerView.setGravity(display_gravity|Gravity.CENTER_HORIZONTAL);
                    mBannerView.setLayoutParams(layoutparams);
                    mBannerContainer.setLayoutParams(bannerContainerParams);
                    //检查banner的view是否被添加到了父容器中
                    if ((mBannerView == null || !(mBannerView.getParent() != null))&&mBannerContainer.getParent()==null){
                        GLog.LogWarning("GWADSDK_m4399 banner adding view to root");
                        mBannerContainer.addView(mBannerView);
                        GWADBannerManager.GetInstance().addViewToRoot(currentActivity, mBannerContainer,bannerContainerParams);
                        mBannerContainer.bringToFront();
                        mBannerContainer.setVisibility(View.VISIBLE);
                    }else {
                        GLog.LogWarning("GWADSDK_m4399 banner view not null, pass");
                        mBannerContainer.bringToFront();
                        mBannerContainer.setVisibility(View.VISIBLE);
                    }
                    //将我们标识为ad的View从原父容器删除。
                    mBannerView.removeAllViews();
                    // Android's ViewGroup.addView throws if the child already has a parent, so the
                    // SDK view is detached from any previous parent before it is moved into the
                    // holder.
                    if (view.getParent()!=null){
                        ((ViewGroup)view.getParent()).removeView(view);
                        GLog.LogWarning("GWADSDK_m4399 banner removeView on parent");
                    }
                    //添加到父容器。
                    GLog.LogWarning("GWADSDK_m4399 banner adding on parent");
                    mBannerView.addView(view);
                    mBannerView.bringToFront();
                    // When not shown by default, only the holder is hidden and the container stays
                    // visible. showBanner later makes both visible without loading again.
                    if (!bannershowDefault){
                        GLog.LogWarning("GWADSDK_m4399 banner set visible false ");
                        mBannerView.setVisibility(View.GONE);
                    }else {
                        GLog.LogWarning("GWADSDK_m4399 banner set visible true");
                        view.setVisibility(View.VISIBLE);
                        mBannerView.setVisibility(View.VISIBLE);
                        mBannerView.bringToFront();
                    }
                    // onBannerLoaded fires whether or not the banner is visible. If the layout
                    // work throws, the exception is logged, isBannerLoaded stays false and no
                    // listener is called.
                    if (bannerListener != null) {
                        bannerListener.onBannerLoaded("m4399");}
                    isBannerLoaded = true;
                }catch (Exception e){
                    GLog.LogError("GWADSDK_m4399 banner load error:\n"+e.getMessage());
                    isBannerLoaded = false;
                }
            }
        });

    }

    @Override
    public void showAd(Activity activity, String adtype) {
        // Only "inst" and "video" are handled. Any other type, "banner" included, is ignored here.
        if (currentActivity == null || !isInitialized)
            return;
        if (adtype.equals("inst")) showInstAd(activity);
        else if (adtype.equals("video")) showVideoAd(activity);
    }

    /**
     * The "inst" type is served by a full-screen video. Load results go to preloadListener, while
     * clicks and closes go to the shared videoListener.
     */
    OnAuFullScreenVideoAdListener auInterstitialAdListener = new OnAuFullScreenVideoAdListener() {
        @Override
        public void onVideoAdLoaded() {
            GLog.Log("GWADSDK_m4399 onInterstitialLoaded");
            instAdAvaliable = true;
            if (preloadListener != null) {
                preloadListener.onPreloadSuccess("m4399");
                // Preload success is reported for the inst path only. The reward video's load
                // callback does not notify preloadListener.
                preloadListener.onInstADLoaded("m4399");
            }
        }

        @Override
        public void onVideoAdFailed(String message) {
            GLog.LogError("GWADSDK_m4399 onInterstitialLoadFailed:"+message);
            instAdAvaliable = false;
            if (preloadListener != null)
                preloadListener.onPreloadFailed("m4399", message);
            reloadInstDelay();
        }

        @Override
        public void onAdVideoBarClick() {
            GLog.Log("GWADSDK_m4399 onInterstitialClicked");
            if (videoListener != null) videoListener.onADClick("m4399");
        }

        @Override
        public void onVideoAdClosed() {
            GLog.Log("GWADSDK_m4399 onInterstitialClosed");
            // A close counts as a successful show: onShowSuccess fires and then onADClose, after
            // which a fresh inst is scheduled.
            if (videoListener != null) videoListener.onShowSuccess("m4399");
            if (videoListener != null) videoListener.onADClose("m4399");
            instAdAvaliable = false;
            reloadInstDelay();
        }

        @Override
        public void onVideoAdShow() {

        }

        @Override
        public void onVideoAdComplete(boolean complete) {

        }
    };
    OnAuRewardVideoAdListener auVideoAdListener = new OnAuRewardVideoAdListener() {
        @Override
        public void onVideoAdLoaded() {
            GLog.Log("m4399 video ad onVideoAdLoaded");
            videoAdAvaliable = true;
        }

        @Override
        public void onVideoAdShow() {
            // The flags are reset at the start of each show, so checkIsVideoComplete reports
            // exactly once per show.
            isVideoComplete = false;
            isVideoShown = false;
        }

        @Override
        public void onVideoAdFailed(String message) {
            GLog.Log("m4399 video ad onVideoAdFailed " + message);
            videoAdAvaliable = false;
            reloadVideoDelay();
        }

        @Override
        public void onVideoAdClicked() {
            if (videoListener != null) videoListener.onADClick("m4399");
        }

        @Override
        public void onVideoAdClosed() {
            // The reward depends on isVideoComplete, which only onVideoAdComplete sets. After
            // reporting, a new reward video is scheduled 3000 ms later.
            checkIsVideoComplete();
            videoAdAvaliable = false;
            reloadVideoDelay();
        }

        @Override
        public void onVideoAdComplete() {
            isVideoComplete = true;
        }
    };


    /**
     * Returns 1 for any portrait-family requested orientation and 2 for everything else. For
     * example, SCREEN_ORIENTATION_UNSPECIFIED gives 2. The value is passed as the orientation
     * argument of AdUnionFullScreenVideo.
     */
    private int getCurrentOrientation() {
        int theOri = currentActivity.getRequestedOrientation();
        if (theOri == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || theOri == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT 
                || theOri == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || theOri == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            //竖
            return 1;
        } else {
            //横
            return 2;
        }


    }

    private void reloadInstAd(Activity activity) {
        // The previous object is released before it is replaced. No explicit load call is made
        // here; readiness is observed through the listener and isReady.
        if (adUnionFullScreenVideo!=null){
            adUnionFullScreenVideo.release();
            adUnionFullScreenVideo=null;
        }
        //全屏视频广告
        adUnionFullScreenVideo = new AdUnionFullScreenVideo(activity, getInstSceneID(getPluginName()),getCurrentOrientation(), auInterstitialAdListener);
    }

    private void reloadVideoAd(Activity activity) {
        if (adUnionVideoAd!=null){
            adUnionVideoAd.release();
            adUnionVideoAd=null;
        }
        //激励视频广告
        adUnionVideoAd = new AdUnionRewardVideo(activity, getVideoSceneID(getPluginName()), auVideoAdListener);
    }


    private boolean isVideoComplete = false;
    private boolean isVideoShown = false;

    /**
     * The isVideoShown guard makes this run once per show. A completed view reports onShowSuccess,
     * onADComplete and the reward. An early close reports onShowFailed("not complete"). Either way
     * onADClose follows, so a close before the end produces onShowFailed and then onADClose.
     */
    private void checkIsVideoComplete() {
        if (isVideoShown)
            return;
        isVideoShown = true;
        if (isVideoComplete) {
            if (videoListener != null) videoListener.onShowSuccess("m4399");
            if (videoListener != null) videoListener.onADComplete("m4399");
            if (rewardListener != null) rewardListener.onADRewardSuccess("m4399");

        } else {
            if (videoListener != null) videoListener.onShowFailed("m4399", "not complete");
        }
        if (videoListener != null) videoListener.onADClose("m4399");
    }


    ///////////////////////////////////////
    /// Banner 的方法
    /////////////////////////////////////// 

    @Override
    public void setBannerLayoutGravity(int gravity) {
        // Any value other than TOP becomes BOTTOM. For example, Gravity.CENTER is stored as
        // BOTTOM.
        if (gravity == Gravity.TOP) view_gravity = Gravity.TOP;
        else view_gravity = Gravity.BOTTOM;
    }

    @Override
    public void showBanner(final Activity activity) {
        if (currentActivity == null || !isInitialized)
            return;
        if (isBannerShowing)
            return;

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GLog.Log("GWADSDK_m4399::BannerView Load State: " + isBannerLoaded);
                    // If a holder already exists it is simply revealed. Otherwise a load is
                    // started with showDefault set to true, so createBannerContent shows the
                    // banner once it arrives.
                    if (mBannerView != null) {
                        bannershowDefault = true;
                        GLog.Log("GWADSDK_m4399::BannerView SetVisible");
                        if (view_gravity != -1)
                            mBannerView.setGravity(view_gravity);
                        mBannerContainer.setVisibility(View.VISIBLE);
                        mBannerView.setVisibility(View.VISIBLE);
                        mBannerView.bringToFront();
                    } else {
                        GLog.Log("GWADSDK_m4399::BannerView Reload and show");
                        reloadBannerAdContent_Internal(activity, true);
                    }
                }
            });
    }

    @Override
    public void hideBanner(final Activity activity) {
        if (currentActivity == null || !isInitialized)
            return;

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is a full teardown: the container is removed from its parent, and because
                // adUnionBanner is set to null, the next showBanner creates and loads a brand-new
                // banner.
                if (mBannerView != null) {
                    mBannerView.setVisibility(View.GONE);
                    mBannerView.removeAllViews();
                }
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    if (mBannerContainer.getParent() != null)
                        ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
                }
                mBannerView = null;
                mBannerContainer = null;
                adUnionBanner=null;
                bannershowDefault = false;
                isBannerShowing = false;

            }
        });
    }

    @Override
    public void reloadBanner(final Activity activity) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////////
    //- 插屏方法
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void showInstAd(final Activity activity) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // When the inst is not ready, the failure is reported with "fail" as the
                        // source name rather than the plugin mark, and no reload is triggered from
                        // here.
                        if (isInstAdAvaliable()) {
                            if (adUnionFullScreenVideo!=null) adUnionFullScreenVideo.show();
                        } else {
                            if (videoListener != null)
                                videoListener.onShowFailed("fail", "inst not ready");
                        }
                    }
                }
        );
    }

    ///////////////////////////////////////////////////////////////////////////////
    //- 视频广告方法
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void showVideoAd(Activity activity) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Mirrors showInstAd for the reward video. The reward itself is settled
                        // later in checkIsVideoComplete when the ad closes.
                        if (isVideoAdAvaliable()) {
                            if (adUnionVideoAd!=null) adUnionVideoAd.show();
                        } else {
                            if (videoListener != null)
                                videoListener.onShowFailed("fail", "video not ready");
                        }
                    }
                }
        );
    }

    ///////////////////////////////////////////////////////////////////////////////
    //- 事件回调
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void setBannerListener(IGameworksADBannerListener in_listener) {
        // Each setter replaces the stored listener, and a null value silences that set of
        // callbacks.
        bannerListener = in_listener;
        
    }

    @Override
    public void setAdListener(IGameworksADShowListener in_listener) {
        // videoListener serves both the inst and video paths, so the host cannot tell their click
        // and close callbacks apart by listener.
        videoListener = in_listener;
        
        
    }

    @Override
    public void setAdRewardListener(IGameworksADRewardListener in_listener) {
        rewardListener = in_listener;
    }

    @Override
    public void setAdEventTrackListener(IGameworksAdEventTrackListener in_listener) {
        
    }

    /**
     * 获取插件的名字
     */
    @Override
    public String getPluginName() {
        // Every config lookup above depends on this value.
        return ADSRV_MARK;
    }

    /**
     * 获取这个插件使用的SDK 版本
     */
    @Override
    public String getVersionCode() {
        // Reported as the version string for this plugin.
        return ADSRV_VERSION;
    }

    /**
     * activity生命周期相关事件触发
     */
    @Override
    public void onActivityStart(Activity activity) {
    }


    @Override
    public void onActivityStop(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void reloadAd(Activity activity) {

    }
}

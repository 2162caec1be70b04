// Stands in for the Gameworks host SDK (gwadsdkcore): the interface through which the host calls an
// ad plug-in; only the methods that GWADSDK_m4399 implements.
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

public interface IGameworksADTemplate {
    void initComponents(Activity activity);

    boolean isInstAdAvaliable();

    boolean isVideoAdAvaliable();

    boolean isBannerAdAvaliable();

    int getPriority(String adtype);

    void enableTestMode();

    void preloadAd(Activity activity, IGameworksADPreloadListener listener);

    void showAd(Activity activity, String adtype);

    void setBannerLayoutGravity(int gravity);

    void showBanner(Activity activity);

    void hideBanner(Activity activity);

    void reloadBanner(Activity activity);

    void showInstAd(Activity activity);

    void showVideoAd(Activity activity);

    void setBannerListener(IGameworksADBannerListener listener);

    void setAdListener(IGameworksADShowListener listener);

    void setAdRewardListener(IGameworksADRewardListener listener);

    void setAdEventTrackListener(IGameworksAdEventTrackListener listener);

    String getPluginName();

    String getVersionCode();

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void reloadAd(Activity activity);
}

// Stands in for the Gameworks host SDK (gwadsdkcore): the host's banner listener; only the calls that
// GWADSDK_m4399 makes.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADBannerListener {
    void onBannerLoaded(String adsrv);

    void onBannerError(String msg);

    void onBannerClose(String adsrv);
}

// Stands in for the Gameworks host SDK (gwadsdkcore): the host's preload listener; only the calls that
// GWADSDK_m4399 makes.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADPreloadListener {
    void onPreloadSuccess(String adsrv);

    void onPreloadFailed(String adsrv, String msg);

    void onInstADLoaded(String adsrv);
}

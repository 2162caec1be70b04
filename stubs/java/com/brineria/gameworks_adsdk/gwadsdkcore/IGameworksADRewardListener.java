// Stands in for the Gameworks host SDK (gwadsdkcore): the host's reward listener; only the call that
// GWADSDK_m4399 makes.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADRewardListener {
    void onADRewardSuccess(String adsrv);
}

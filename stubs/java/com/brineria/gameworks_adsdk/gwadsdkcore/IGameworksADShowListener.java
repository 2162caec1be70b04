// Stands in for the Gameworks host SDK (gwadsdkcore): the host's ad show listener; only the calls that
// GWADSDK_m4399 makes.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADShowListener {
    void onShowSuccess(String adsrv);

    void onShowFailed(String adsrv, String msg);

    void onADClick(String adsrv);

    void onADComplete(String adsrv);

    void onADClose(String adsrv);
}

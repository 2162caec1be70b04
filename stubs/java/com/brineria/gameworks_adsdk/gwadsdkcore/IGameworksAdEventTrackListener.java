// Stands in for the Gameworks host SDK (gwadsdkcore): the host's ad event tracking listener, which
// GWADSDK_m4399 accepts and never calls.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksAdEventTrackListener {
}

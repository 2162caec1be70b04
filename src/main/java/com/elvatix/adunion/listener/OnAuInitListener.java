/*
 * Receives the outcome of init: success, or failure with a message.
 */
package com.elvatix.adunion.listener;

/**
 * Answer of AdUnionSDK.init.
 */
public interface OnAuInitListener {

    void onSucceed();

    void onFailed(String message);
}

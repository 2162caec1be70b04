/*
 * Each method joins a fixed phrase with its argument. For example,
 * getAdLoadFailedMessage("banner", "timeout") gives "banner ad load failed: timeout".
 */
package com.elvatix.adunion.exception;

/**
 * Messages handed to the listeners' failure callbacks.
 */
public class AdUnionErrorCode {

    public static String getAdLoadFailedMessage(String adType, String reason) {
        return adType + " ad load failed: " + reason;
    }

    public static String getPlatformNoAd(String platform) {
        return "platform not available: " + platform;
    }

    public static String getPositionNotFound(String positionId) {
        return "unknown ad position: " + positionId;
    }
}

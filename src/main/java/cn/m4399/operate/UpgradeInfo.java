/*
 * Holds an upgrade check's answer behind read-only getters; the fields are protected, so only
 * subclasses or this package set them.
 */
package cn.m4399.operate;

/**
 * The answer of an upgrade check, as the game receives it.
 */
public class UpgradeInfo {
    protected int code;
    /**
     * The text fields start empty rather than null.
     */
    protected String message = "";
    protected boolean needUpgrade;
    protected String version = "";
    protected String downloadUrl = "";

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean needUpgrade() {
        return needUpgrade;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}

package com.elvatix.adunion.model;

/**
 * Size in pixels asked for a native ad; width -1 and height -2 ask for the channel's default.
 */
public class NativeAdSize {

    private final int width;
    private final int height;

    /**
     * Values are kept as given; nothing rejects zero or other negatives.
     */
    public NativeAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

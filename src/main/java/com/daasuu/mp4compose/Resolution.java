package com.daasuu.mp4compose;

/**
 * Width and height of a video frame in pixels.
 */
public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}

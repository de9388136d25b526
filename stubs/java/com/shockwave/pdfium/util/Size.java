package com.shockwave.pdfium.util;

/** Stand-in for pdfium-android's Size (its library has only Android native code): a page size in pixels. */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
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

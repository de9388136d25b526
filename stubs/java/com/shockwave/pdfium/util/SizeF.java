package com.shockwave.pdfium.util;

/** Stand-in for pdfium-android's SizeF (its library has only Android native code): a scaled page size. */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}

package com.github.mikephil.charting.utils;

/** Stand-in for the chart library's point (an offset here). */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

package com.github.mikephil.charting.highlight;

/** Stand-in for the chart library's highlight: the touched entry's x and y and its data set. */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}

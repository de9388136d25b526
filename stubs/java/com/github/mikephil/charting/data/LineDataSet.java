package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for the chart library's line data set: points joined by straight lines, with optional circles (white-holed unless switched off). */
public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private int circleColor = android.graphics.Color.BLUE;
    private float circleRadius = 4f;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        // Stored but never read here, while the library draws the line by its mode.
        this.mode = mode;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleRadius(float circleRadius) {
        // Kept as given and drawn as pixels, while the library converts the radius from dp.
        this.circleRadius = circleRadius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }
}

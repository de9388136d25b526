package com.github.mikephil.charting.components;

/** Stand-in for the chart library's x axis, with its labels above or under the chart. */
public class XAxis extends AxisBase {
    /**
     * The library also has a both-sided position and inside positions.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}

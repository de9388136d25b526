package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

/** Stand-in for the chart library's bar chart; the program gives it scatter data, drawn as points (drawing in Chart). */
public class BarChart extends Chart<ScatterData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

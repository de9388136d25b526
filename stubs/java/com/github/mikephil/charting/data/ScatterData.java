package com.github.mikephil.charting.data;

/** Stand-in for the chart library's scatter chart data. */
public class ScatterData extends ChartData<ScatterDataSet> {
    public ScatterData(ScatterDataSet... dataSets) {
        super(dataSets);
    }
}

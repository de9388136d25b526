package com.github.mikephil.charting.data;

/** Stand-in for the chart library's bar chart data. */
public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }
}

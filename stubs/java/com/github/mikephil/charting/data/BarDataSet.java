package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for the chart library's bar data set: bars from the bottom of the chart (drawing in Chart). */
public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}

package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for the chart library's scatter data set: points only. */
public class ScatterDataSet extends DataSet<Entry> {
    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}

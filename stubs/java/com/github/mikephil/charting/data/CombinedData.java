package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the chart library's combined data: the line data sets, then the scatter data sets. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    /**
     * Only line and scatter data are held, while the library's combined data also takes bar,
     * candle and bubble data.
     */
    private LineData lineData;
    private ScatterData scatterData;

    public void setData(LineData data) {
        lineData = data;
    }

    public void setData(ScatterData data) {
        scatterData = data;
    }

    @Override
    public List<DataSet<? extends Entry>> getDataSets() {
        List<DataSet<? extends Entry>> sets = new ArrayList<>();
        if (lineData != null) sets.addAll(lineData.getDataSets());
        if (scatterData != null) sets.addAll(scatterData.getDataSets());
        return sets;
    }
}

package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the chart library's holder of the data sets a chart draws. */
public class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> dataSets;

    @SafeVarargs
    public ChartData(T... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByIndex(int index) {
        // An index out of range throws here, while the library returns null.
        return getDataSets().get(index);
    }

    public String[] getDataSetLabels() {
        List<T> sets = getDataSets();
        String[] labels = new String[sets.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = sets.get(i).getLabel();
        return labels;
    }
}

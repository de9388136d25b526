package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Stand-in for the chart library's labelled list of entries with its colour. */
public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private int color = Color.BLUE;
    private boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        // A null list is kept here, so later calls throw, while the library puts an empty list in
        // its place.
        this.entries = entries;
        this.label = label;
    }

    public boolean addEntry(T e) {
        return entries.add(e);
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}

package com.github.mikephil.charting.components;

/** Stand-in for the chart library's legend: a colour box and the label of each data set, under the chart. */
public class Legend extends ComponentBase {
}

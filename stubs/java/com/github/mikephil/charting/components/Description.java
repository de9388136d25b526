package com.github.mikephil.charting.components;

/** Stand-in for the chart library's description label; no caller sets a text, so it only shows or hides. */
public class Description extends ComponentBase {
}

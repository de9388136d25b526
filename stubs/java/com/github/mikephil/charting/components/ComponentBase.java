package com.github.mikephil.charting.components;

/** Stand-in for the chart library's base of the parts a chart can show or hide. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

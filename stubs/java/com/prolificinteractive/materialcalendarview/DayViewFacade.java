package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the calendar-view library's decoration of one day: spans on its label, and whether it can be picked. */
public class DayViewFacade {
    final List<Object> spans = new ArrayList<>();
    boolean daysDisabled;

    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}

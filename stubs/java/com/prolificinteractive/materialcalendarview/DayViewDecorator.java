package com.prolificinteractive.materialcalendarview;

/** Stand-in for the calendar-view library's decorator: decorates the days it chooses. */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}

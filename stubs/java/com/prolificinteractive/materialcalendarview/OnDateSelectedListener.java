package com.prolificinteractive.materialcalendarview;

/** Stand-in for the calendar-view library's listener of a day the user picks. */
public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}

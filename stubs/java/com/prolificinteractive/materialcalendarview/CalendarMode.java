package com.prolificinteractive.materialcalendarview;

/** Stand-in for the calendar-view library's display mode: whole months, or the selected day's week. */
public enum CalendarMode {
    MONTHS, WEEKS
}

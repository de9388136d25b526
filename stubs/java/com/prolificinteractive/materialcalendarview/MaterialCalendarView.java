package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the calendar-view library's MaterialCalendarView (the only build served here needs
 * the old support library, which is not served). It shows the days from the first of the minimum
 * date's month to the end of the maximum date's month (or the selected day's week), seven to a row
 * from Sunday, each cell tagged with its CalendarDay. Decorators add spans or disable days; days
 * outside the minimum and maximum are disabled too. A tap on an enabled day selects it and tells
 * the listener.
 */
public class MaterialCalendarView extends LinearLayout {
    private CalendarMode mode = CalendarMode.MONTHS;
    private CalendarDay minimumDate, maximumDate, selectedDate;
    private int tileWidthDp = 44, tileHeightDp = 44;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarMode newMode = mode;
        private CalendarDay newMinimum = minimumDate, newMaximum = maximumDate;

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            newMode = mode;
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            newMinimum = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            newMaximum = day;
            return this;
        }

        public void commit() {
            mode = newMode;
            minimumDate = newMinimum;
            maximumDate = newMaximum;
            render();
        }
    }

    public State state() {
        return new State();
    }

    public void setTileWidthDp(int tileWidthDp) {
        this.tileWidthDp = tileWidthDp;
        render();
    }

    public void setTileHeightDp(int tileHeightDp) {
        this.tileHeightDp = tileHeightDp;
        render();
    }

    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        render();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void addDecorators(DayViewDecorator... more) {
        Collections.addAll(decorators, more);
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Every month from the minimum to the maximum is laid out at once as rows of day cells, with
     * no title, weekday header or arrows, unlike the library, which pages one month or week at a
     * time under a title.
     */
    private void render() {
        removeAllViews();
        CalendarDay anchor = selectedDate != null ? selectedDate : minimumDate;
        if (anchor == null) return;
        Calendar first, last;
        if (mode == CalendarMode.WEEKS) {
            first = anchor.toCalendar();
            last = anchor.toCalendar();
        } else {
            first = (minimumDate != null ? minimumDate : anchor).toCalendar();
            first.set(Calendar.DATE, 1);
            last = (maximumDate != null ? maximumDate : anchor).toCalendar();
            last.set(Calendar.DATE, last.getActualMaximum(Calendar.DATE));
        }
        first.add(Calendar.DATE, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
        last.add(Calendar.DATE, Calendar.SATURDAY - last.get(Calendar.DAY_OF_WEEK));
        LinearLayout row = null;
        for (Calendar day = first; !day.after(last); day.add(Calendar.DATE, 1)) {
            if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            row.addView(cell(CalendarDay.of(day)));
        }
    }

    private TextView cell(CalendarDay day) {
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) decorator.decorate(facade);
        }
        boolean enabled = !facade.daysDisabled
                && (minimumDate == null || !day.isBefore(minimumDate))
                && (maximumDate == null || !maximumDate.isBefore(day));
        SpannableString label = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : facade.spans) {
            label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView cell = new TextView(getContext());
        cell.setText(label);
        cell.setTag(day);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new LayoutParams(dp(tileWidthDp), dp(tileHeightDp)));
        cell.setEnabled(enabled);
        cell.setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
        // The selection is a fixed flat colour behind the cell, where the library draws its own
        // selection shape in the widget's selection colour.
        if (day.equals(selectedDate)) cell.setBackgroundColor(Color.parseColor("#70B5FE"));
        if (enabled) {
            cell.setOnClickListener(v -> {
                setSelectedDate(day);
                if (listener != null) listener.onDateSelected(this, day, true);
            });
        }
        return cell;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

package com.prolificinteractive.materialcalendarview.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/** Stand-in for the calendar-view library's dot under a day's number. */
public class DotSpan implements LineBackgroundSpan {
    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
            CharSequence text, int start, int end, int lineNumber) {
        // Radius and colour are fixed here, while the library's constructors take both.
        canvas.drawCircle((left + right) / 2f, bottom + 3, 3, paint);
    }
}

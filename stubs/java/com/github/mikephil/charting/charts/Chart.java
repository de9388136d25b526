package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Stand-in for the chart library's line/combined chart view (MPAndroidChart is not served here).
 * It keeps the data sets and draws them on a Canvas against the left axis (each axis labels its own range): line data sets as
 * straight lines (with circles when enabled), scatter data sets as points, bar data sets as bars, the x labels from the x
 * axis formatter, the axis range labels, the legend and, after a tap, the marker at the nearest
 * entry. No zoom or drag.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Never drawn here, while the library draws the description text at the lower right of the
     * chart when it is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private MarkerView marker;
    private Highlight highlight;
    private Entry highlighted;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private boolean touchEnabled = true;
    private float maxHighlightDistance = 500f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        highlighted = null;
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        // Stored and used as pixels, while the library takes these offsets in dp and converts
        // them.
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setExtraLeftOffset(float offset) {
        extraLeft = offset;
    }

    public void setExtraTopOffset(float offset) {
        extraTop = offset;
    }

    public void setExtraRightOffset(float offset) {
        extraRight = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** This stand-in does not zoom, so there is nothing to switch off. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Largest distance in pixels between a tap and the entry it highlights. */
    public void setMaxHighlightDistance(float distance) {
        // Compared as given with pixel distances, while the library takes the distance in dp and
        // converts it.
        maxHighlightDistance = distance;
    }

    private float[] range() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets())
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        if (minX > maxX) minX = maxX = minY = maxY = 0f;
        float dataMinY = minY, dataMaxY = maxY;
        minY = axisLeft.getAxisMinimum(minY);
        maxY = axisLeft.getAxisMaximum(maxY);
        if (maxY <= minY) maxY = minY + 1f;
        return new float[] {minX - xAxis.getSpaceMin(), Math.max(maxX + xAxis.getSpaceMax(), minX + 1f), minY, maxY, dataMinY, dataMaxY};
    }

    private float textSize() {
        return 12f * getResources().getDisplayMetrics().density;
    }

    private float[] content() {
        float text = textSize();
        return new float[] {extraLeft + text * 3, extraTop + text * 2, getWidth() - extraRight - text * 3, getHeight() - extraBottom - text * 3};
    }

    private float px(float x, float[] r, float[] c) {
        return c[0] + (x - r[0]) / (r[1] - r[0]) * (c[2] - c[0]);
    }

    private float py(float y, float[] r, float[] c) {
        return c[3] - (y - r[2]) / (r[3] - r[2]) * (c[3] - c[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while the library shows a no-data text.
        if (data == null) return;
        float[] r = range(), c = content();
        paint.setTextSize(textSize());
        paint.setStrokeWidth(1f);
        if (xAxis.isEnabled()) {
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? c[3] + textSize() * 1.2f : c[1] - textSize() * 0.4f;
            for (int i = (int) Math.ceil(r[0]); i <= r[1]; i++) {
                paint.setColor(Color.LTGRAY);
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(px(i, r, c), c[1], px(i, r, c), c[3], paint);
                paint.setColor(Color.DKGRAY);
                if (xAxis.isDrawLabelsEnabled())
                    canvas.drawText(xAxis.getValueFormatter().getAxisLabel(i, xAxis), px(i, r, c) - textSize(), labelY, paint);
            }
        }
        drawAxisLabels(canvas, axisLeft, 0f, r, c);
        drawAxisLabels(canvas, axisRight, c[2], r, c);
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        float legendX = c[0];
        for (DataSet<? extends Entry> set : sets) {
            boolean line = set instanceof LineDataSet;
            // Bars and scatter points use a fixed radius of 4 dp here, while the library sizes
            // bars from the bar width of the data in x units and draws scatter points as squares
            // by default.
            float radius = line ? ((LineDataSet) set).getCircleRadius() : 4f * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            if (line) {
                paint.setStrokeWidth(((LineDataSet) set).getLineWidth());
                Path path = new Path();
                for (int i = 0; i < set.getEntries().size(); i++) {
                    Entry e = set.getEntries().get(i);
                    if (i == 0) path.moveTo(px(e.getX(), r, c), py(e.getY(), r, c));
                    else path.lineTo(px(e.getX(), r, c), py(e.getY(), r, c));
                }
                canvas.drawPath(path, paint);
                paint.setColor(((LineDataSet) set).getCircleColor());
            }
            paint.setStyle(Paint.Style.FILL);
            if (set instanceof BarDataSet)
                for (Entry e : set.getEntries()) canvas.drawRect(px(e.getX(), r, c) - radius, py(e.getY(), r, c), px(e.getX(), r, c) + radius, c[3], paint);
            else if (!line || ((LineDataSet) set).isDrawCirclesEnabled())
                for (Entry e : set.getEntries()) canvas.drawCircle(px(e.getX(), r, c), py(e.getY(), r, c), radius, paint);
            if (line && ((LineDataSet) set).isDrawCirclesEnabled() && ((LineDataSet) set).isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                for (Entry e : set.getEntries()) canvas.drawCircle(px(e.getX(), r, c), py(e.getY(), r, c), radius / 2f, paint);
                paint.setColor(((LineDataSet) set).getCircleColor());
            }
            if (set.isDrawValuesEnabled())
                for (Entry e : set.getEntries()) canvas.drawText(String.valueOf(e.getY()), px(e.getX(), r, c), py(e.getY(), r, c) - radius - 2f, paint);
            if (legend.isEnabled()) {
                float legendY = getHeight() - extraBottom - textSize() * 0.5f;
                canvas.drawRect(legendX, legendY - textSize(), legendX + textSize(), legendY, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(set.getLabel(), legendX + textSize() * 1.3f, legendY, paint);
                legendX += textSize() * 2f + paint.measureText(set.getLabel());
            }
        }
        if (marker != null && highlighted != null) {
            marker.refreshContent(highlighted, highlight);
            marker.draw(canvas, px(highlighted.getX(), r, c), py(highlighted.getY(), r, c));
        }
    }

    private void drawAxisLabels(Canvas canvas, YAxis axis, float x, float[] r, float[] c) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(axis.getValueFormatter().getAxisLabel(axis.getAxisMaximum(r[5]), axis), x, c[1], paint);
        canvas.drawText(axis.getValueFormatter().getAxisLabel(axis.getAxisMinimum(r[4]), axis), x, c[3], paint);
    }

    /** A tap highlights the nearest entry (within the highlight distance) and shows the marker there. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] r = range(), c = content();
            float best = maxHighlightDistance;
            highlight = null;
            highlighted = null;
            List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++)
                for (Entry e : sets.get(i).getEntries()) {
                    float d = (float) Math.hypot(px(e.getX(), r, c) - event.getX(), py(e.getY(), r, c) - event.getY());
                    if (d <= best) {
                        best = d;
                        highlighted = e;
                        highlight = new Highlight(e.getX(), e.getY(), i);
                    }
                }
            invalidate();
        }
        return true;
    }
}

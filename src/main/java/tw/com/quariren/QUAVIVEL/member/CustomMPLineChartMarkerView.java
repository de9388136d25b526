/*
 * Shows a highlight marker on a line chart. When a point is highlighted, refreshContent builds a
 * multi-line text, sets it on the inflated TextView and re-measures and lays out the view. That
 * text is the x-axis label followed by each data set's value at the same index, with a unit picked
 * from the set's label. The draw method then paints a dot bitmap at the point, and a filled
 * rounded box with a small arrow above or below it, and renders the laid-out view inside the box.
 * Because the box is sized from getWidth and getHeight, refreshContent has to run before draw.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import tw.com.quariren.QUAVIVEL.R;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.components.MarkerView;

public class CustomMPLineChartMarkerView extends MarkerView {
    private final int DEFAULT_INDICATOR_COLOR = 0xFFFD9138;
    private final TextView tvContent;

    private Bitmap bitmapForDot;
    private int bitmapWidth;
    private int bitmapHeight;
    private final int ARROW_HEIGHT = dp2px(5);
    private final int ARROW_WIDTH = dp2px(10);
    private final float ARROW_OFFSET = dp2px(2);
    private final float BG_CORNER = dp2px(2);

    public CustomMPLineChartMarkerView(Context context) {
        super(context, R.layout.chart_custommarkerview_layout);
        tvContent = findViewById(R.id.tvContent);

        bitmapForDot = BitmapFactory.decodeResource(getResources(), R.drawable.dotmarkerview);
        // The 20 px padding enlarges only the offsets used for centering and spacing, not the
        // bitmap itself. So the dot is drawn with its center 10 px left of and above the point.
        bitmapWidth = bitmapForDot.getWidth()+20;
        bitmapHeight = bitmapForDot.getHeight()+20;
    }

    /**
     * Converts dp to pixels at the screen density and truncates the result; at density 2.0, 5 dp
     * becomes 10 px.
     */
    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas, float x, float y) {
        // With no chart attached, this falls back to the library's own placement through
        // getOffsetForDrawingAtPoint.
        if (getChartView() == null) {
            final MPPointF offset = getOffsetForDrawingAtPoint(x, y);
            final int saveId = canvas.save();
            canvas.translate(x + offset.x, y + offset.y);
            draw(canvas);
            canvas.restoreToCount(saveId);
        } else {
            // Both paints use the same fill color, so the arrow and the box read as one shape.
            Paint mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setColor(DEFAULT_INDICATOR_COLOR);
            Paint mPaint2 = new Paint();
            mPaint2.setStyle(Paint.Style.FILL);
            mPaint2.setAntiAlias(true);
            mPaint2.setColor(DEFAULT_INDICATOR_COLOR);
            final float width = getWidth();
            final float height = getHeight();

            final int saveId = canvas.save();
            canvas.translate(x, y);

            canvas.drawBitmap(bitmapForDot, -bitmapWidth / 2f, -bitmapHeight / 2f, null);

            Path path = new Path();

            // The box goes below the point when there is too little room above it. The room needed
            // is arrow + box + gap + half the padded dot. For example, height 60, arrow 10, offset
            // 4 and bitmapHeight 40 need 94 px, so y = 80 draws below.
            if (y < ARROW_HEIGHT + height + ARROW_OFFSET + bitmapHeight / 2f) { // draw bottom
                // The origin now sits at the box's bottom edge, and the arrow points up from the
                // box's top. The arrow's base reaches BG_CORNER into the box so the rounded
                // corners leave no gap.
                canvas.translate(0, ARROW_HEIGHT + height + ARROW_OFFSET + bitmapHeight / 2f);

                path.moveTo(0, -(height + ARROW_HEIGHT));
                path.lineTo(ARROW_WIDTH / 2f, -(height - BG_CORNER));
                path.lineTo(-ARROW_WIDTH / 2f, -(height - BG_CORNER));
                path.lineTo(0, -(height + ARROW_HEIGHT));

                RectF rectF = new RectF(-width / 2f, -height, width / 2f, 0);
                canvas.drawPath(path, mPaint2);
                canvas.drawRoundRect(rectF, BG_CORNER, BG_CORNER, mPaint);

                // Moves the origin to the box's top-left so the view's content renders inside the
                // box.
                canvas.translate(-width / 2f, -height);
            } else { // draw up
                // The origin now sits at the box's top edge, and the arrow hangs below the box,
                // pointing down at the point.
                canvas.translate(0, -height - ARROW_HEIGHT - ARROW_OFFSET - bitmapHeight / 2f);

                path.moveTo(0, height + ARROW_HEIGHT);
                path.lineTo(ARROW_WIDTH / 2f, height - BG_CORNER);
                path.lineTo(-ARROW_WIDTH / 2f, height - BG_CORNER);
                path.lineTo(0, height + ARROW_HEIGHT);

                RectF rectF = new RectF(-width / 2f, 0, width / 2f, height);
                canvas.drawPath(path, mPaint2);
                canvas.drawRoundRect(rectF, BG_CORNER, BG_CORNER, mPaint);
                canvas.translate(-width / 2f, 0);
            }


        // Renders the laid-out view at the translated origin; restoreToCount then undoes every
        // translation.
        draw(canvas);
        canvas.restoreToCount(saveId);
        }
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Takes the entry's index from the first data set that contains it. If no set contains it,
        // the index comes from x minus one, so x = 3.0 gives index 2.
        int pos = -999;
        for (int i=0; i < getChartView().getData().getDataSets().size(); i++){
            if (getChartView().getData().getDataSetByIndex(i).getEntries().indexOf(e) >= 0){
                pos = getChartView().getData().getDataSetByIndex(i).getEntries().indexOf(e);
                break;
            }
        }

        if (pos < 0){
            pos = (int) e.getX() - 1;
        }

        String xValueStringFromXAxis = getChartView().getXAxis().getValueFormatter().getFormattedValue(e.getX());

        // Every data set is read at the same index pos, adding one line per set in the form label,
        // value and unit.
        for (int i = 0; i < getChartView().getData().getDataSets().size(); i++) {

            String tag;
            // The unit comes from matching the label against fixed strings; any other label gets
            // an empty unit, leaving a trailing space.
            if ("舒張壓".equalsIgnoreCase(getChartView().getData().getDataSetLabels()[i])) {
                tag = "mmHg";
            }
            else if ("收縮壓".equalsIgnoreCase(getChartView().getData().getDataSetLabels()[i])) {
                tag = "mmHg";
            }
            else if ("脈搏".equalsIgnoreCase(getChartView().getData().getDataSetLabels()[i])) {
                tag = "bpm";
            }
            else if ("身高".equalsIgnoreCase(getChartView().getData().getDataSetLabels()[i])) {
                tag = "cm";
            }
            else if ("體重".equalsIgnoreCase(getChartView().getData().getDataSetLabels()[i])) {
                tag = "Kg";
            }
            else if ("體溫".equalsIgnoreCase(getChartView().getData().getDataSetLabels()[i])) {
                tag = "℃";
            }
            else {
                tag = "";
            }
            xValueStringFromXAxis = new StringBuilder(xValueStringFromXAxis).append("\n")
                    .append(getChartView().getData().getDataSetLabels()[i])
                    .append("：")
                    .append(getChartView().getData().getDataSetByIndex(i).getEntryForIndex(pos).getY())
                    .append(" ")
                    .append(tag)
                    .toString();
        }

        tvContent.setText(xValueStringFromXAxis);
        // Measuring with UNSPECIFIED lets the view take its content size. Laying out at 0,0 makes
        // getWidth and getHeight in draw match the new text.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

}

package gov.quavivel.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// 列表項目向左滑動後，露出子類別提供的按鈕；點按鈕時以該列位置呼叫其 listener
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    public static final int BUTTON_WIDTH = 200;

    private final RecyclerView recyclerView;
    private List<UnderlayButton> buttons = new ArrayList<>();
    private int swipedPos = -1;

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (UnderlayButton button : buttons) {
                    if (button.onClick(e.getX(), e.getY())) break;
                }
                return true;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (swipedPos < 0) return false;
                RecyclerView.ViewHolder swiped = SwipeHelper.this.recyclerView.findViewHolderForAdapterPosition(swipedPos);
                if (swiped != null && e.getY() >= swiped.itemView.getTop() && e.getY() <= swiped.itemView.getBottom()) {
                    gestureDetector.onTouchEvent(e);
                } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    recoverSwipedItem();
                }
                return false;
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    // 沒有按鈕的列（例如空白提示列）不能滑動
    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        List<UnderlayButton> rowButtons = new ArrayList<>();
        instantiateUnderlayButton(viewHolder, rowButtons);
        return rowButtons.isEmpty() ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        if (swipedPos != pos) recoverSwipedItem();
        swipedPos = pos;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float translationX = dX;
        View itemView = viewHolder.itemView;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> rowButtons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, rowButtons);
            if (!rowButtons.isEmpty()) {
                // the row moves only as far as its buttons are wide
                translationX = dX * rowButtons.size() * BUTTON_WIDTH / itemView.getWidth();
                float width = -translationX / rowButtons.size();
                float right = itemView.getRight();
                for (UnderlayButton button : rowButtons) {
                    button.onDraw(c, new RectF(right - width, itemView.getTop(), right, itemView.getBottom()), viewHolder.getAdapterPosition());
                    right -= width;
                }
                if (viewHolder.getAdapterPosition() == swipedPos) buttons = rowButtons;
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private void recoverSwipedItem() {
        if (swipedPos >= 0 && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(swipedPos);
        }
        swipedPos = -1;
        buttons = new ArrayList<>();
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public static class UnderlayButton {
        private final String text;
        private final int color;
        private final UnderlayButtonClickListener clickListener;
        private RectF clickRegion;
        private int pos;

        // imageResId 0 表示沒有圖示，只畫文字
        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.color = color;
            this.clickListener = clickListener;
        }

        public boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        public void onDraw(Canvas c, RectF rect, int pos) {
            Paint paint = new Paint();
            paint.setColor(color);
            c.drawRect(rect, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(rect.height() / 4);
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(text, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
            clickRegion = rect;
            this.pos = pos;
        }
    }
}

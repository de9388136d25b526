/*
 * Unlike the library, which drags the surface with ViewDragHelper and animates when asked, this
 * stub only sets the surface's translation. Its ShowMode lacks the library's PullOut, and the
 * stored mode is never read.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe-layout library's row (the served 1.2.0 is built on the old support
 * library). The last child is the surface, the first the bottom view under it; a horizontal drag to
 * the left slides the surface over the bottom view's width and opens the row when released past
 * half of it, else closes it, telling the listeners. LayDown keeps the bottom view in place.
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.LayDown;
    private float downX;
    private boolean open;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int dragDistance() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        for (SwipeListener l : listeners) l.onStartOpen(this);
        move(-dragDistance());
        open = true;
        for (SwipeListener l : listeners) l.onOpen(this);
    }

    /** smooth is taken as it comes: the surface moves at once. */
    public void close(boolean smooth, boolean callListener) {
        if (callListener) for (SwipeListener l : listeners) l.onStartClose(this);
        move(0);
        open = false;
        if (callListener) for (SwipeListener l : listeners) l.onClose(this);
    }

    private void move(float x) {
        surface().setTranslationX(x);
        for (SwipeListener l : listeners) l.onUpdate(this, (int) x, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 16;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX + (open ? -dragDistance() : 0);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!open && dx < 0) for (SwipeListener l : listeners) l.onStartOpen(this);
                move(Math.max(-dragDistance(), Math.min(0, dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The library passes the release velocities measured by its drag helper; here both
                // are always zero.
                for (SwipeListener l : listeners) l.onHandRelease(this, 0f, 0f);
                if (-dx > dragDistance() / 2f) open();
                else close(true, true);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}

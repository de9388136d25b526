package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the swipe-layout library's manager of a swipe adapter's rows: it tracks which rows
 * are open so that one can be kept open while the others close.
 */
public class SwipeItemRecyclerMangerImpl {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<SwipeLayout> layouts = new HashSet<>();

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** Registers the row's swipe layout, closed, when the row is bound to a position. */
    public void bindView(View view, int position) {
        // Rebinding silently closes an open row here; the library instead restores each position's
        // recorded open state.
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        layouts.add(layout);
        if (layout.isOpen()) layout.close(false, false);
    }

    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout other : layouts) if (other != layout && other.isOpen()) other.close(true, true);
    }
}

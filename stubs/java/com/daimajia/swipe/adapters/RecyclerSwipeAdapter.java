package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for the swipe-layout library's RecyclerView adapter whose rows are swipe layouts. */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** The id of the swipe layout in the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);
}

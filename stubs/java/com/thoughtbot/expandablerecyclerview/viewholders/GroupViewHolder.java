package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for the expandable-recycler-view library's group row holder; a tap on the row toggles the group. */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    /**
     * No click listener or expand and collapse hooks, unlike the library's holder.
     */
    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}

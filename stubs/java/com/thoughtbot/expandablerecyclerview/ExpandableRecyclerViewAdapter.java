package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Stand-in for the expandable-recycler-view library's adapter (the only build served here is made
 * on the old support library). It lays the groups out as one flat list: each group's row, followed
 * by its children's rows while the group is expanded. A tap on a group row, or toggleGroup, expands
 * or collapses it; the expanded groups are kept in the saved instance state.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CHILD = 1, GROUP = 2;
    private static final String EXPANDED = "expandable_recyclerview_adapter_expanded_state";

    private final List<? extends ExpandableGroup> groups;
    private boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /** The group and child index at a flat position; the child index is -1 for a group's own row. */
    private int[] unflatten(int flatPosition) {
        int left = flatPosition;
        for (int g = 0; g < groups.size(); g++) {
            if (left == 0) return new int[]{g, -1};
            left--;
            int children = expanded[g] ? groups.get(g).getItems().size() : 0;
            if (left < children) return new int[]{g, left};
            left -= children;
        }
        throw new IndexOutOfBoundsException("flat position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int g = 0; g < groups.size(); g++) {
            if (expanded[g]) count += groups.get(g).getItems().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = unflatten(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            // Wired on every bind here; in the library the GroupViewHolder listens for its own
            // clicks, and the adapter calls its expand and collapse hooks.
            holder.itemView.setOnClickListener(v -> toggleGroup(group));
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, at[1]);
        }
    }

    /** Expands the group if it is collapsed, else collapses it; returns whether it is now expanded. */
    public boolean toggleGroup(ExpandableGroup group) {
        int g = groups.indexOf(group);
        expanded[g] = !expanded[g];
        // Rebinds every row, where the library notifies only the group row and the inserted or
        // removed child rows and also tells its expand/collapse listener.
        notifyDataSetChanged();
        return expanded[g];
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBooleanArray(EXPANDED, expanded);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean[] saved = savedInstanceState == null ? null : savedInstanceState.getBooleanArray(EXPANDED);
        if (saved != null && saved.length == groups.size()) {
            expanded = saved;
            notifyDataSetChanged();
        }
    }
}

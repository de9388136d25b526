package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * Stand-in for the expandable-recycler-view library's group model (the only build served here is
 * made on the old support library): a title with its list of child items.
 */
public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    /**
     * Not Parcelable and no getItemCount, unlike the library's group.
     */
    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}

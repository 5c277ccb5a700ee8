/*
 * Stand-in for com.thoughtbot.expandablerecyclerview.models.ExpandableGroup (see
 * ExpandableRecyclerViewAdapter): a group of child items; the title is not shown by the app.
 */
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;

import java.util.List;

public class ExpandableGroup<T extends Parcelable> {
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}

/*
 * Stand-in for com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder (see
 * ExpandableRecyclerViewAdapter, which toggles the group on a click of this row).
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder {
    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Stand-in for thoughtbot's expandable-recycler-view library (com.thoughtbot:expandablerecyclerview),
 * which no registry serves here. Holds only what SportBeanAdapter calls: a RecyclerView adapter
 * whose rows are groups and, under each expanded group, that group's children; a click on a group
 * row expands or collapses it. Groups start collapsed, as in the library.
 */
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ExpandableListPosition.CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        final GVH holder = onCreateGroupViewHolder(parent, viewType);
        // The group row's own click listener toggles it here, whereas the library sends the click
        // through GroupViewHolder and can also notify a GroupExpandCollapseListener, which this
        // stub does not offer.
        holder.itemView.setOnClickListener(v -> toggleGroup(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(listPosition.groupPos);
        if (listPosition.type == ExpandableListPosition.CHILD) {
            onBindChildViewHolder((CVH) holder, position, group, listPosition.childPos);
        } else {
            onBindGroupViewHolder((GVH) holder, position, group);
        }
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position).type;
    }

    /** Expands the group at this flat position when collapsed, collapses it when expanded. */
    public void toggleGroup(int flatPosition) {
        if (flatPosition == RecyclerView.NO_POSITION) return;
        int groupPos = expandableList.getUnflattenedPosition(flatPosition).groupPos;
        boolean expand = !expandableList.expandedGroupIndexes[groupPos];
        expandableList.expandedGroupIndexes[groupPos] = expand;
        int count = expandableList.groups.get(groupPos).getItemCount();
        // Only the child rows are announced here, whereas the library also calls notifyItemChanged
        // on the group row itself when it expands or collapses.
        if (expand) {
            notifyItemRangeInserted(flatPosition + 1, count);
        } else {
            notifyItemRangeRemoved(flatPosition + 1, count);
        }
    }
}

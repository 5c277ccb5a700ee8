/*
 * Stand-in for com.thoughtbot.expandablerecyclerview.models.ExpandableList (see
 * ExpandableRecyclerViewAdapter): the groups, which of them are expanded, and the mapping from a
 * flat (visible row) position to a group and child.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * Has only counting and flat-to-group mapping; the library's ExpandableList also maps groups and
 * children back to flat positions, which this stub lacks.
 */
public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    private int numberOfVisibleItemsInGroup(int group) {
        return expandedGroupIndexes[group] ? groups.get(group).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += numberOfVisibleItemsInGroup(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flatPos) {
        int groupItemCount;
        int adapted = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            groupItemCount = numberOfVisibleItemsInGroup(i);
            if (adapted == 0) {
                return new ExpandableListPosition(i, -1, ExpandableListPosition.GROUP);
            } else if (adapted < groupItemCount) {
                return new ExpandableListPosition(i, adapted - 1, ExpandableListPosition.CHILD);
            }
            adapted -= groupItemCount;
        }
        throw new IllegalArgumentException("Unknown flat position " + flatPos);
    }
}

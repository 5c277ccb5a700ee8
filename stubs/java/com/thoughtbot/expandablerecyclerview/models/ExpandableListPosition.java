/*
 * Stand-in for com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition (see
 * ExpandableRecyclerViewAdapter): a group index and, for a child row, the child index.
 */
package com.thoughtbot.expandablerecyclerview.models;

public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public int groupPos;
    public int childPos;
    public int type;

    public ExpandableListPosition(int groupPos, int childPos, int type) {
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.type = type;
    }
}

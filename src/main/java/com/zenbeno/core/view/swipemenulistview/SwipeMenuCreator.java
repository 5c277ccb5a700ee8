package com.zenbeno.core.view.swipemenulistview;

/**
 * Fills the menu of each new row of a MySwipeMenuListView.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

package com.zenbeno.core.view.wheelview_timer;

/**
 * Supplies the texts a WheelView shows, one per position.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);
}

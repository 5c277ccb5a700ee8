package com.zenbeno.core.view.wheelview_timer;

/**
 * Told each time the wheel's current item changes, with the old and new positions.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}

package com.zenbeno.core.view.wheelview_timer;

import java.util.Locale;

/**
 * Numbers from minValue to maxValue, both included. With isFloat each number is shown in tenths,
 * so 55 reads "5.5" (a height in tenths of a foot), while positions still count whole numbers.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final boolean isFloat;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, false);
    }

    public NumericWheelAdapter(int minValue, int maxValue, boolean isFloat) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.isFloat = isFloat;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return isFloat ? String.format(Locale.US, "%.1f", value / 10f) : String.valueOf(value);
    }
}

package com.zenbeno.core.view.wheelview_timer;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once from the activity's display metrics.
 */
public class ScreenInfo {

    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        height = metrics.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}

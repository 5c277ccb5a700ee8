/*
 * Singleton that holds the activities registered through addActivity, so that finishAllActivity
 * can finish them together.
 */
package com.zenbeno.core.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the opened screens so that logout can close them all.
 */
public class ActivityFinishManager {

    private static ActivityFinishManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityFinishManager() {
    }

    public static ActivityFinishManager getAppManager() {
        // Created on the first call; every later call returns the same instance.
        if (instance == null) instance = new ActivityFinishManager();
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) activity.finish();
        }
        // Clearing drops the references. An activity that is added again is finished on the next
        // call.
        activityStack.clear();
    }
}

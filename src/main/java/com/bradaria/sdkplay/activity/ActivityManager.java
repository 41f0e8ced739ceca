/*
 * Tracks the SDK's open activities in a static stack, with the newest last, so callers can get the
 * top one or finish the top one or all of them. BaseActivity adds each activity in onCreate and
 * removes it in onDestroy.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * SDK 已打开的界面
 */
public class ActivityManager {

    private static final Stack<Activity> mActivities = new Stack<>();

    public static void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public static Activity currentActivity() {
        return mActivities.isEmpty() ? null : mActivities.lastElement();
    }

    public static void finishCurrentActivity() {
        if (!mActivities.isEmpty()) {
            // pop takes the entry off before finish runs, so the later removeActivity from
            // onDestroy finds nothing left to remove.
            mActivities.pop().finish();
        }
    }

    public static void finishAllActivity() {
        while (!mActivities.isEmpty()) {
            mActivities.pop().finish();
        }
    }
}

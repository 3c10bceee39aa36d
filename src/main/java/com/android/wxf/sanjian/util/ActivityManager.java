/*
 * Static registry of open screens: each one registers with add and leaves with remove, and
 * finishAll finishes every screen not already finishing, then empties the list.
 */
package com.android.wxf.sanjian.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，注销时一起关闭
 */
public class ActivityManager {

    /**
     * Static, so entries are referenced for the life of the process unless removed.
     */
    private static List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // A copy, because a finished activity removes itself in onDestroy.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Also drops entries for activities that were already finishing and so were skipped above.
        activities.clear();
    }
}

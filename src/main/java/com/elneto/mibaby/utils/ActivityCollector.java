/*
 * Keeps a static list of weak references to activities so they can all be finished at once.
 * Activities are added and removed by identity, and finishAll finishes every live, unfinished one,
 * then resets two ApiClient timestamps to 0.
 */
package com.elneto.mibaby.utils;

import android.app.Activity;

import com.elneto.mibaby.api.ApiClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity工具类用于管理所有Activity的释放
 */
public class ActivityCollector {

    /**
     * Weak references let activities be garbage-collected while listed; cleared entries stay in
     * the list and finishAll skips them.
     */
    public static List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

    /**
     * 添加Activity
     *
     * @param activity
     */
    public static void addActivity(Activity activity) {
        activityList.add(new WeakReference<Activity>(activity));
    }

    /**
     * 移除Activity
     *
     * @param activity
     */
    public static void removeActivity(Activity activity) {
        // 列表中存放的是弱引用，需按引用的对象移除
        Iterator<WeakReference<Activity>> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            // Compares by identity, so each entry pointing to this activity is removed, including
            // duplicates from repeated adds.
            if (reference != null && reference.get() == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * 释放程序中打开的所有activity
     */
    public static void finishAll() {
        // The list is not emptied here; entries leave only through removeActivity or once their
        // references are cleared.
        for (WeakReference<Activity> activity : activityList) {
            if (null != activity && activity.get() != null) {
                Activity a = activity.get();
                if (!a.isFinishing()) {
                    a.finish();
                }
            }
        }
        ApiClient.time = 0L;
        ApiClient.pushtime = 0L;
    }
}

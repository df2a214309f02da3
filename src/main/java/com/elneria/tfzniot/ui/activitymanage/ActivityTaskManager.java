/*
 * Keeps a registry of activities by name, shared through one process-wide instance. Callers
 * register an activity under a name, look it up, drop it, or finish every registered one at once.
 * Every access to the map is synchronized on the instance.
 */
package com.elneria.tfzniot.ui.activitymanage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The started activities by name, in start order. */
public class ActivityTaskManager {
    private static final ActivityTaskManager INSTANCE = new ActivityTaskManager();
    /**
     * LinkedHashMap keeps first-insertion order, and putting an existing name replaces the
     * activity but keeps its old position.
     */
    private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

    public static ActivityTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public synchronized Activity getActivity(String name) {
        return activities.get(name);
    }

    public synchronized boolean containsName(String name) {
        return activities.containsKey(name);
    }

    /** Forgets the activity without finishing it. */
    public synchronized void removeActivityNotFinish(String name) {
        activities.remove(name);
    }

    public synchronized int size() {
        return activities.size();
    }

    /** Finishes every kept activity and forgets them all. */
    public void closeAllActivity() {
        ArrayList<Activity> all;
        // The map is copied and cleared under the lock, and finish() runs outside it, so the lock
        // is not held during the finish calls.
        synchronized (this) {
            all = new ArrayList<Activity>(activities.values());
            activities.clear();
        }
        for (Activity a : all) {
            a.finish();
        }
    }
}

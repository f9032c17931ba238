/*
 * A process-wide singleton list of live activities: register adds an activity, unregister removes
 * one occurrence of it, and getActivities returns a fresh copy, so a caller can loop over it while
 * the shared list changes.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, from their onCreate to their onDestroy.
 */
public class ActivityRegistry {
    private static final ActivityRegistry instance = new ActivityRegistry();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }
}

/*
 * Wraps FirebaseAnalyticsHelper behind one eagerly created shared instance, so callers such as
 * AnalyticsHelper reach it through getInstance with no setup.
 */
package analytics;

import android.os.Bundle;

import com.rallano.action.legend.soldier.analytics.FirebaseAnalyticsHelper;

/**
 * Real-time events: the category is the event name, action and label its parameters.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    /**
     * A null action or label goes into the Bundle as it is; nothing is checked here.
     */
    public void track(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        FirebaseAnalyticsHelper.sendEvent(category, bundle);
    }
}

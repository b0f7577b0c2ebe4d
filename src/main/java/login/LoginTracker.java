/*
 * Sends one "login_log" event through EventTracker per login.
 */
package login;

import android.app.Activity;

import analytics.EventTracker;

public class LoginTracker {

    /**
     * Logs the login with the screen it happened on.
     */
    public static void record(Activity activity) {
        // The label is the activity's simple class name, e.g. "UnityPlayerActivity".
        EventTracker.getInstance().track("login_log", "record", activity.getClass().getSimpleName());
    }
}

/*
 * Sends a login record and login analytics once per process, from the first subclass instance
 * created as the root of its task.
 */
package com.rallano.action.legend.soldier;

import android.app.Activity;
import android.os.Bundle;

import com.rallano.action.legend.soldier.analytics.AnalyticsHelper;

import login.LoginTracker;

public abstract class BaseLoginActivity extends Activity {

    /**
     * Static, so the flag covers every activity instance until the process ends.
     */
    private static boolean isSentLogin = false;

    private void sendLoginLog() {
        if (isTaskRoot() && !isSentLogin) {
            isSentLogin = true;
            LoginTracker.record(this);
            AnalyticsHelper.getInstance(this).sendLoginAnalytics();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendLoginLog();
    }
}

/*
 * Lazily creates one helper holding the application context, then sends login and reach events
 * straight to FirebaseAnalyticsHelper and passes real-time events on to EventTracker.
 */
package com.rallano.action.legend.soldier.analytics;

import android.content.Context;
import android.os.Bundle;

import analytics.EventTracker;

import common.DeviceInfo;

/**
 * The app's login, real-time and reach reports, sent through FirebaseAnalyticsHelper.
 */
public class AnalyticsHelper {
    private static AnalyticsHelper sInstance;
    private final Context mContext;

    private AnalyticsHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized so two first calls cannot make two instances; once one exists, a later call's
     * context is ignored.
     */
    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsHelper(context);
        }
        return sInstance;
    }

    public void sendLoginAnalytics() {
        FirebaseAnalyticsHelper.sendEvent("login", "");
    }

    public void sendRealTimeEvents(String category, String action, String label) {
        EventTracker.getInstance().track(category, action, label);
    }

    /**
     * Tells that the app was reached in the background sync, with the network it was reached on.
     */
    public void sendReachAnalytics() {
        Bundle bundle = new Bundle();
        // Uses the held application context, so the network type, e.g. "wifi", is read at the
        // moment the report is sent.
        bundle.putString("network", DeviceInfo.getNetworkType(mContext));
        FirebaseAnalyticsHelper.sendEvent("reach", bundle);
    }
}

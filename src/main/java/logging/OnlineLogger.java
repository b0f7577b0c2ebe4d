/*
 * Builds small analytics bundles about the device and install and hands each to
 * FirebaseAnalyticsHelper as an "online" or a "session" event.
 */
package logging;

import android.content.Context;
import android.os.Bundle;

import com.rallano.action.legend.soldier.analytics.FirebaseAnalyticsHelper;

import common.DeviceInfo;
import common.UserSession;

/**
 * The background sync's reports, sent through FirebaseAnalyticsHelper.
 */
public class OnlineLogger {

    /**
     * Reports the app online, with the advertising id DeviceInfo.loadAsync read.
     */
    public static void reportOnline(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("gaid", DeviceInfo.getAdvertisingId(context));
        bundle.putString("network", DeviceInfo.getNetworkType(context));
        FirebaseAnalyticsHelper.sendEvent("online", bundle);
    }

    /**
     * Reports a session with the install time; params, when given, are sent along.
     */
    public static void reportSession(Context context, Bundle params) {
        // A bundle passed in is filled in place, so the caller's bundle also gains install_time.
        Bundle bundle = params == null ? new Bundle() : params;
        // This is 0 when no install time was ever recorded.
        bundle.putLong("install_time", UserSession.getInstance(context).getInstallTime());
        FirebaseAnalyticsHelper.sendEvent("session", bundle);
    }
}

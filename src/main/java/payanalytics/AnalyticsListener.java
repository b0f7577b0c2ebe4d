/*
 * Callback pair through which the pay code routes its Firebase-style reports and its real-time
 * reports.
 */
package payanalytics;

import android.os.Bundle;

/**
 * Receives the pay reports; the app decides where each kind goes.
 */
public interface AnalyticsListener {

    void onFirebaseEvent(String eventName, Bundle bundle);

    void onRealTimeEvent(String category, String action, String label);
}

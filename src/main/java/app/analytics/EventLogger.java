/*
 * Logs app events through FirebaseAnalyticsHelper: create prepares that helper with the context,
 * then hands out a logger that holds no state of its own.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallano.action.legend.soldier.analytics.FirebaseAnalyticsHelper;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * App events, sent through FirebaseAnalyticsHelper. A value goes in as "value".
 */
public class EventLogger {

    private EventLogger() {
    }

    public static EventLogger create(Context context) {
        FirebaseAnalyticsHelper.getInstance(context);
        return new EventLogger();
    }

    public void logEvent(String eventName) {
        FirebaseAnalyticsHelper.sendEvent(eventName, "");
    }

    public void logEventWithValue(String eventName, double valueToSum, Bundle params) {
        Bundle bundle = params == null ? new Bundle() : params;
        // The caller's Bundle is used, not copied, so an existing "value" key is overwritten and
        // the caller sees the change; e.g. valueToSum 2.5 leaves value=2.5 in params.
        bundle.putDouble("value", valueToSum);
        FirebaseAnalyticsHelper.sendEvent(eventName, bundle);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle params) {
        Bundle bundle = params == null ? new Bundle() : params;
        // The amount goes through doubleValue, so a BigDecimal such as 0.1 becomes the nearest
        // double; the currency is stored by its ISO code, e.g. "USD".
        bundle.putDouble("value", purchaseAmount.doubleValue());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency.getCurrencyCode());
        FirebaseAnalyticsHelper.sendEvent("purchase", bundle);
    }
}

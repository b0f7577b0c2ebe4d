/*
 * Sends Firebase Analytics events on behalf of the game, creating the single FirebaseAnalytics
 * handle lazily from the Unity activity the first time any send method finds it unset. The JSON
 * variant of sendEvent turns a flat JSON object into a Bundle through formatBundle, while the
 * other variants log a given Bundle or a fixed purchase bundle. Every path that logs through the
 * event methods first checks the shared static handle, and user-id tagging reads it without a
 * check.
 */
package com.rallano.action.legend.soldier.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallano.action.legend.soldier.UnityPlayerActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsHelper {

    /**
     * Created once by getInstance and kept for the process; it also keeps the application context.
     */
    private static FirebaseAnalyticsHelper sInstance;
    private Context mContext;

    /**
     * Static and set by the constructor, so the static send methods can use it without holding the
     * instance.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalyticsHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Returns null when paramsJson is empty or fails to parse, so the event is then logged without
     * parameters. A JSON "{}" gives an empty bundle.
     */
    private static Bundle formatBundle(String eventID, String paramsJson) {
        // setUserId dereferences mFirebaseAnalytics, so this only works after it is set; sendEvent
        // reaches here only past its non-null check.
        setUserId();
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                JSONObject jsonBody = new JSONObject(paramsJson);
                Iterator<String> iterator = jsonBody.keys();
                Bundle bundle = new Bundle();
                while (iterator.hasNext()) {
                    // -1 marks "not a usable number": a key other than "value", or a "value" that
                    // getDouble cannot read, keeps it and falls to the string branch.
                    double numericValue = -1;
                    String keyName = iterator.next();
                    try {
                        if (TextUtils.equals("value", keyName)) {
                            numericValue = jsonBody.getDouble(keyName);
                        }
                    } catch (Exception ignore) {
                    }

                    // A numeric "value" entry is logged as a number together with the USD currency
                    if (numericValue >= 0) {
                        // Purchase events, like other events, keep 4.99 as a double.
                        if (!TextUtils.isEmpty(eventID) && eventID.contains("in_app_purchase")) {
                            bundle.putDouble(keyName, numericValue);
                        } else {
                            bundle.putDouble(keyName, numericValue);
                        }
                        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                    } else {
                        // Example: {"value":-2,"level":3} gives "value" -> "-2" and "level" -> "3"
                        // as strings, because a negative number fails the >= 0 test and gets no
                        // currency.
                        Object valueObject = jsonBody.get(keyName);
                        bundle.putString(keyName, valueObject.toString());
                    }
                }
                return bundle;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Lazy and unsynchronized; later calls ignore their context and return the first instance.
     */
    public static FirebaseAnalyticsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsHelper(context);
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    @Keep
    public static void sendPurchaseSuccessEvent(String price) {
        if (mFirebaseAnalytics == null) {
            getInstance(UnityPlayerActivity.sPlayerActivity);
        }
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            // The price goes in as the caller's string, not parsed to a number.
            bundle.putString(FirebaseAnalytics.Param.PRICE, price);
            mFirebaseAnalytics.logEvent("purchase_verification", bundle);
        }
    }

    /**
     * An empty eventID logs nothing; a null bundle from formatBundle logs the event with no
     * parameters.
     */
    public static void sendEvent(String eventID, String paramsJson) {
        if (mFirebaseAnalytics == null) {
            getInstance(UnityPlayerActivity.sPlayerActivity);
        }
        if (mFirebaseAnalytics != null && !TextUtils.isEmpty(eventID)) {
            mFirebaseAnalytics.logEvent(eventID, formatBundle(eventID, paramsJson));
        }
    }

    public static void sendEvent(String eventName, Bundle params) {
        if (mFirebaseAnalytics == null) {
            getInstance(UnityPlayerActivity.sPlayerActivity);
        }
        if (mFirebaseAnalytics != null) {
            // Tags the user before logging so the event is attributed to the current id.
            setUserId();
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Sets the user property before the event so this event already carries it; no user id is set
     * on this path.
     */
    public static void sendEvent(String eventName, Bundle params, String propertyName, String propertyId) {
        if (mFirebaseAnalytics == null) {
            getInstance(UnityPlayerActivity.sPlayerActivity);
        }
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(propertyName, propertyId);
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    public static void setUserId() {
        String userId = UnityPlayerActivity.getUserId_2();
        // An empty id is skipped, leaving any id set earlier in place.
        if (!TextUtils.isEmpty(userId)) {
            mFirebaseAnalytics.setUserId(userId);
        }
    }
}

/*
 * Forwards analytics events to an EventLogger after turning string inputs into the logger's types:
 * amounts become doubles and JSON parameter text becomes a Bundle. Calls with a null logger, or a
 * null event name where one is needed, are dropped without logging.
 */
package app.events;

import android.os.Bundle;
import android.text.TextUtils;

import app.analytics.EventLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHelper {
    /**
     * Returns null for null or empty text or on a parse failure; otherwise every top-level value
     * is stored as a string through toString, so {"n":3} gives the string "3".
     */
    private static Bundle parseBundle(String paramsJson){
        if (!TextUtils.isEmpty(paramsJson)) {
            try{
                JSONObject jsonObject = new JSONObject(paramsJson);
                Iterator<String> keys = jsonObject.keys();
                Bundle bundle = new Bundle();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bundle.putString(key, jsonObject.get(key).toString());
                }
                return bundle;
            } catch (JSONException exp){
                exp.printStackTrace();
            } catch (Exception exception) {
            }
        }
        return null;
    }

    /**
     * Falls back to 0.0 for null or unparsable text, so "abc" or a missing amount logs as zero.
     */
    private static double parseDouble(String value) {
        double doubleValue = 0.0;
        try{
            doubleValue = Double.valueOf(value);
        } catch (Exception exp){
        }
        return doubleValue;
    }

    public static void logEvent(EventLogger logger, String eventName){
        if ((null == logger) || (null == eventName)) {
            return;
        }
        logger.logEvent(eventName);
    }

    public static void logEventWithValue(EventLogger logger, String eventName, String valueToSum, String paramsJson){
        if ((null == logger) || (null == eventName)) {
            return;
        }
        logger.logEventWithValue(eventName, parseDouble(valueToSum), parseBundle(paramsJson));
    }

    public static void logPurchase(EventLogger logger, String purchaseAmount, String paramsJson){
        if (null == logger) {
            return;
        }
        // The currency is always USD, whatever the amount or parameters.
        logger.logPurchase(BigDecimal.valueOf(parseDouble(purchaseAmount)), Currency.getInstance("USD"), parseBundle(paramsJson));
    }
}

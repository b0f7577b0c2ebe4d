/*
 * Writes debug messages to logcat under one tag, and only while enabled; until YmPay.setup runs,
 * logging is off.
 */
package common;

import android.util.Log;

/**
 * The pay module's debug log; YmPay.setup sets the tag and whether it logs.
 */
public class PayLog {
    public static boolean enabled;
    public static String tag;

    public static void log(String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}

/*
 * Keeps only the application context, never an activity, so a static reference does not hold a
 * screen alive; get returns null until set is called.
 */
package base;

import android.content.Context;

/**
 * The application context for static helpers; set once by the SDK start-up in MyApplication.
 */
public class ContextHolder {
    private static Context context;

    public static void set(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}

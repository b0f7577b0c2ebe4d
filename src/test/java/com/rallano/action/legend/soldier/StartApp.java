/*
 * Starts the app the way the launcher would and prints the resulting view tree. The launch intent
 * comes from the package manager, and its component names the activity class, which is loaded by
 * reflection and driven to resumed. After the main looper is idled, print walks the views under
 * the content root.
 */
package com.rallano.action.legend.soldier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android would — MyApplication from the manifest, then the activity of
 * the launcher intent up to resumed — and prints what the screen holds. With
 * -Drobolectric.logging=stdout the app's log, with every message that reaches Unity (tag "Unity"),
 * is printed too. Excluded from the normal test run:
 *   mvn -q test -Dtest=StartApp -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("StartApp: " + app.getClass().getName() + " started " + screen.getName());
        print(activity.findViewById(android.R.id.content), "");
    }

    /**
     * Walks depth first. Each view prints its class, its resource entry name when it has an id,
     * and visible or hidden, with children indented two more spaces; INVISIBLE and GONE both print
     * as hidden.
     */
    private static void print(View view, String indent) {
        // getResourceEntryName throws Resources.NotFoundException for an id with no resource
        // entry, such as one generated at run time.
        String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
        String shown = view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
        System.out.println("StartApp: " + indent + view.getClass().getSimpleName() + id + " (" + shown + ")");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

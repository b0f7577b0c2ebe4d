/*
 * Checks that UnityBridge's static methods reach the current game screen: splash, vibration, the
 * feedback mail and rating. It also checks that UnityBridge's EUD and EUDD give the same results
 * as UnityPlayerActivity's.
 */
package com.rallano.action.legend.soldier.unityInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.rallano.action.legend.soldier.R;
import com.rallano.action.legend.soldier.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    @Test
    public void bridgeDrivesSplashVibrationMailAndRating() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Hiding is posted to the main thread, hence the idle() before the check.
        UnityBridge.hideSpalsh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        UnityBridge.showSpalsh();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());

        UnityBridge.vibrate(80);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        UnityBridge.sendFeedback();
        // sendFeedback starts a chooser whose offered mail intent sits in EXTRA_INTENT. In that
        // intent the @ of the address is percent-encoded in the mailto URI, and the subject holds
        // version name 1.0.0.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support%40localhost", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Legend Soldier feedback("));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("_1.0.0_"));

        UnityBridge.rateUs();
        // Rating opens the Play Store app.
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void eudAndEuddUndoEachOtherAndEscapeChinese() {
        byte[] plain = "level=3 \u4e2d".getBytes();
        // Both classes produce identical bytes, and the first encoded character is 'l' minus 15.
        byte[] encoded = UnityBridge.EUD(plain);
        assertArrayEquals(encoded, UnityPlayerActivity.EUD(plain));
        assertEquals("level=3 \\u4e2d", new String(UnityBridge.EUDD(encoded)));
        assertEquals("level=3 \\u4e2d", new String(UnityPlayerActivity.EUDD(UnityPlayerActivity.EUD(plain))));
        assertEquals('l' - 15, new String(encoded).charAt(0));
    }
}

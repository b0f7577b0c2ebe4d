/*
 * Vibrates the device once for a given duration, choosing the API by platform level, and stops
 * trying for the rest of the process after the first failure.
 */
package app.events;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationHelper {
    private static boolean vibrationEnabled = true;

    private static void vibrateOnce(Context ctx, long duration){
        Vibrator vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vibrator && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    public static void vibrate(Context context, long duration) {
        if (!vibrationEnabled) {
            return;
        }
        try{
            vibrateOnce(context, duration);
        } catch (Throwable exp){
            // Catching Throwable means any error disables every later call through the static
            // flag.
            vibrationEnabled = false;
        }
    }
}

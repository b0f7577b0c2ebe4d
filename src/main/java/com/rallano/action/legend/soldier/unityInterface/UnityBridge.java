/*
 * Static entry points for the Unity side. The rating, feedback, splash and vibration calls read
 * UnityPlayerActivity.sPlayerActivity and return without effect while it is null. The
 * byte-conversion and session calls work without the activity: they use Utility helpers,
 * Compressor and the application-wide UserSession.
 */
package com.rallano.action.legend.soldier.unityInterface;

import android.app.Activity;
import android.os.Build;

import com.rallano.action.legend.soldier.MyApplication;
import com.rallano.action.legend.soldier.R;
import com.rallano.action.legend.soldier.UnityPlayerActivity;
import com.rallano.action.legend.soldier.util.Utility;

import app.events.VibrationHelper;

import app.encoding.Compressor;

import common.DeviceInfo;
import common.UserSession;

/**
 * Unity和Android交互接口
 */
class UnityBridge {

    public static void rateUs() {
        if(UnityPlayerActivity.sPlayerActivity == null) {
            return;
        }

        Utility.rateInGooglePlay(UnityPlayerActivity.sPlayerActivity);
    }

    public static void sendFeedback() {
        UnityPlayerActivity act = UnityPlayerActivity.sPlayerActivity;
        if(act == null) {
            return;
        }

        // The subject is the feedback_email_subject resource formatted with the app label,
        // followed by "(brand model_release_versionName_advertisingId)". The address comes from
        // the feedback_email resource in Utility.
        Utility.sendEmailToOffical(act, act.getString(R.string.feedback_email_subject, DeviceInfo.getAppLabel(act))
                + "(" + Build.BRAND + " " + Build.MODEL + "_" + Build.VERSION.RELEASE +  "_" + Utility.getAppVersionName(act) + "_" + DeviceInfo.getAdvertisingId(act) + ")");
    }

    public static void showSpalsh() {
        UnityPlayerActivity act = UnityPlayerActivity.sPlayerActivity;
        if(act == null) {
            return;
        }

        act.showSplashView();
    }

    public static void hideSpalsh() {
        if(UnityPlayerActivity.sPlayerActivity == null) {
            return;
        }

        // hideAndroidSplash is static; the null check only keeps it from running before the
        // activity exists.
        UnityPlayerActivity.hideAndroidSplash();
    }

    public static void vibrate(final int ms) {
        final Activity activity = UnityPlayerActivity.sPlayerActivity;
        if(activity == null) {
            return;
        }
        // VibrationHelper runs on the activity's UI thread rather than on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VibrationHelper.vibrate(activity, ms);
            }
        });
    }

    public static byte[] EUD(byte[] bytes) {
        String s = new String(bytes);
        s = Utility.chinaToUnicode(s);
        s = Compressor.compress(s, -15);
        return s.getBytes();
    }

    public static byte[] EUDD(byte[] bytes) {
        String s = new String(bytes);
        s = Utility.chinaToUnicode(s);
        s = Compressor.compress(s, 15);
        return s.getBytes();
    }

    public static String getToken() {
        // Reads from the application instance, not the activity, so it does not depend on the
        // Unity activity being alive.
        return UserSession.getInstance(MyApplication.instance).getToken();
    }

    public static String getUserId() {
        return UserSession.getInstance(MyApplication.instance).getUserId();
    }
}

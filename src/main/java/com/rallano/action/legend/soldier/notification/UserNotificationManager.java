/*
 * Holds the app's notification state in static fields: whether posting is allowed, the FCM data
 * delivered through a launch intent, and the FCM token. Permission changes and fetched tokens are
 * pushed to Unity with UnitySendMessage to the "NotifyPlatformCallback(Clone)" object. Stored data
 * and token are read back by the getters, and the data stays until clearNotifyData.
 */
package com.rallano.action.legend.soldier.notification;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.rallano.action.legend.soldier.MyApplication;
import com.rallano.action.legend.soldier.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class UserNotificationManager {

    /**
     * Starts true so that below Android 13, where init never checks the runtime permission, only
     * the system notification switch decides.
     */
    private static boolean hasPostNotifyPermission = true;

    public static final String LogTAG = "Android_Notification";

    public static String mFCMData;

    public static String mFCMToken;

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            hasPostNotifyPermission = (result == PackageManager.PERMISSION_GRANTED);
        }
    }

    public static void shouldAskingPermissionToNotify() {
        UnityPlayerActivity.sPlayerActivity.shouldAskingPermissionToNotify();
    }

    public static void checkPermissionToNotify() {
        UnityPlayerActivity.sPlayerActivity.checkPermissionToNotify();
    }

    public static int getNotifyPermissionState() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(UnityPlayerActivity.sPlayerActivity);
        // Example: notifications enabled but permission denied on Android 13 gives true && false,
        // so 0.
        return (notificationManager.areNotificationsEnabled() && hasPostNotifyPermission) ? 1 : 0;
    }

    public static void handleFCMIntent(Intent intent) {
        if (intent.getExtras() != null) {
            Object object = intent.getExtras().get("fcmData");
            if (object != null) {
                // Kept as a string until clearNotifyData.
                mFCMData = object.toString();
                Log.e(LogTAG, "Handle fcmData:" + mFCMData);
            }
        }
    }

    public static void setPostNotifyPermission(boolean hasPostNotifyPermission) {
        UserNotificationManager.hasPostNotifyPermission = hasPostNotifyPermission;
        // Pushes the recomputed state to Unity at once, as the string "1" or "0".
        UnityPlayer.UnitySendMessage("NotifyPlatformCallback(Clone)", "OnGetNotifyPermissionState", "" + getNotifyPermissionState());
    }

    public static void uploadOfflineNotifyToken() {
        // Asynchronous: the listener is tied to the activity, and getOfflineNotifyToken returns
        // null until this success callback has run.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(UnityPlayerActivity.sPlayerActivity, token -> {
            Log.e(LogTAG, "Upload FCM Token:" + token);
            mFCMToken = token;
            UnityPlayer.UnitySendMessage("NotifyPlatformCallback(Clone)", "UploadOfflineNotifyToken", token);
        });
    }

    public static String getOfflineNotifyData() {
        Log.e(LogTAG, "Get FCM Data" + mFCMData);
        return mFCMData;
    }

    public static String getOfflineNotifyToken() {
        return mFCMToken;
    }

    public static void clearAllNotification() {
        NotificationManager notificationManager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels all notifications this app has shown.
        notificationManager.cancelAll();
    }

    public static void clearNotifyData() {
        Log.e(LogTAG, "Clear FCM Data");
        // Only the data is cleared; the token is kept.
        mFCMData = null;
    }
}
